// Stand-in for Google Play billing (com.android.billingclient, not rebuilt): only the members that
// pay.google.GooglePay calls. It connects at once, knows every product it is asked about and answers
// unpaid: a launched flow ends as USER_CANCELED. Only test code may set `paid`; then a flow ends OK
// with a Purchase that stays owned until consumed.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {

    companion object {
        /** For tests only: true makes a launched flow end as bought. Main code never sets it. */
        @JvmStatic
        var paid = false

        /** Currency of every product's price. */
        @JvmStatic
        var currency = "VND"

        /** Purchases owned (bought, not yet consumed), as the store keeps them across clients. */
        @JvmStatic
        val owned = mutableListOf<Purchase>()

        fun newBuilder(context: Context) = Builder()

        private fun post(block: () -> Unit) {
            Handler(Looper.getMainLooper()).post(block)
        }
    }

    class Builder {
        private var listener: PurchasesUpdatedListener? = null
        fun enablePendingPurchases(): Builder = this
        fun setListener(listener: PurchasesUpdatedListener): Builder {
            this.listener = listener
            return this
        }
        fun build() = BillingClient(listener!!)
    }

    object BillingResponseCode {
        const val SERVICE_DISCONNECTED = -1
        const val FEATURE_NOT_SUPPORTED = -2
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_NOT_OWNED = 8
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    var isReady = false
        private set

    private fun result(code: Int) = BillingResult(code, "")

    fun startConnection(listener: BillingClientStateListener) {
        post {
            isReady = true
            listener.onBillingSetupFinished(result(BillingResponseCode.OK))
        }
    }

    fun endConnection() {
        isReady = false
    }

    fun isFeatureSupported(feature: String): BillingResult =
        result(if (isReady) BillingResponseCode.OK else BillingResponseCode.SERVICE_DISCONNECTED)

    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        val list = owned.toList()
        post { listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), list) }
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        val list = params.skus.map { SkuDetails(it, params.type, currency) }
        post { listener.onSkuDetailsResponse(result(BillingResponseCode.OK), list) }
    }

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val list = params.products.map {
            ProductDetails(it.productId, it.productType, ProductDetails.OneTimePurchaseOfferDetails(currency))
        }
        post { listener.onProductDetailsResponse(result(BillingResponseCode.OK), list) }
    }

    /** Answers OK at once; the outcome reaches the PurchasesUpdatedListener later on the main looper. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (!isReady) return result(BillingResponseCode.SERVICE_DISCONNECTED)
        if (paid) {
            val purchase = Purchase(
                listOf(params.productId),
                AccountIdentifiers(params.obfuscatedAccountId, params.obfuscatedProfileId),
                activity.packageName,
                UUID.randomUUID().toString()
            )
            owned.add(purchase)
            post { listener.onPurchasesUpdated(result(BillingResponseCode.OK), listOf(purchase)) }
        } else {
            post { listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null) }
        }
        return result(BillingResponseCode.OK)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        val purchase = owned.find { it.purchaseToken == params.purchaseToken }
        purchase?.isAcknowledged = true
        val code = if (purchase != null) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED
        post { listener.onAcknowledgePurchaseResponse(result(code)) }
    }

    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        val removed = owned.removeAll { it.purchaseToken == params.purchaseToken }
        val code = if (removed) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED
        post { listener.onConsumeResponse(result(code), params.purchaseToken) }
    }
}
