package app.google.billing

import android.app.Activity
import app.pay.callback.OrderCallback
import app.pay.callback.PayStatusListener

/**
 * The server side of a Google purchase: the order created before billing starts, and the
 * verification of the purchase token afterwards.
 */
interface GooglePayService {
    fun createOrder(
        activity: Activity, sdkUid: String, serverId: String, roleId: String,
        cpOrderId: String, sku: String, product: String, amount: String,
        coin: String, cText: String, skuType: String, isConsumeOrder: String,
        onRequestGoogleOrderListener: OrderCallback
    )

    fun verifyOrder(
        activity: Activity, orderId: String, packageName: String,
        receiptToken: String, payAccountRegion: String, payAccount: String,
        onRequestGoogleCallbackListener: PayStatusListener
    )
}
