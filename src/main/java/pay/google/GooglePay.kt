/*
 * Runs one Google Play in-app purchase from parameter check to consumed token, and reports the
 * outcome to the game through googlePayListener and payDialogListener. startPay validates the
 * input, re-verifies any owned purchase of the same sku, and asks orderRequester for a server
 * order. The order comes back in onOrderResult, which queries the product and launches the billing
 * flow. purchasesListener then passes each bought purchase to handlePurchase for server
 * verification, and reportSuccess or reportFailure consumes the token, with consumeListener giving
 * the final result. setGooglePayListener and initBillingClient must run before startPay, because
 * both fields they set are lateinit.
 */
package pay.google

import android.app.Activity
import app.google.billing.GoogleBillingManager
import app.google.billing.GooglePayService
import app.pay.callback.OrderCallback
import app.pay.callback.PayStatusListener
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingFlowParams.ProductDetailsParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetailsParams
import com.eyougame.gamesdklib.R
import com.eyougame.gp.af.LaunchMonitor
import com.eyougame.gp.ext.toastShort
import com.eyougame.gp.listener.OnGooglePayListener
import com.eyougame.gp.listener.OnPayDialogListener
import com.eyougame.gp.model.PayParam
import com.eyougame.gp.utils.LogUtil
import com.eyougame.gp.utils.SingletonHolder
import com.eyougame.gp.utils.SpUtils
import com.eyougame.gp.utils.StringUtils

/**
 * The instance passes itself to orderRequester, so the order results (onOrderResult, onError) and
 * the verification results (reportSuccess, reportFailure) all come back to these overrides.
 */
class GooglePay private constructor(private val activity: Activity) : OrderCallback, PayStatusListener {
    /**
     * The constructor is private, so instances come only from Holder, which is given the
     * constructor reference as its factory.
     */
    companion object Holder: SingletonHolder<GooglePay, Activity>(::GooglePay)
    /**
     * Both createOrder and verifyOrder are called with this as the callback, so no result is
     * returned from the call itself.
     */
    private var orderRequester: GooglePayService = GoogleBillingManager()
    /**
     * Set only by initBillingClient; startPay, handlePurchase's callers and endConnection throw
     * UninitializedPropertyAccessException if it has not run.
     */
    private lateinit var billingClient: BillingClient
    private lateinit var googlePayListener: OnGooglePayListener
    private lateinit var payDialogListener: OnPayDialogListener
    /**
     * These fields are overwritten by each startPay call, and nothing clears them; gameId is only
     * used in a log line.
     */
    private var currencyCode = ""
    private var product = ""
    private var sku = ""
    private var roleId = ""
    private var sdkUid = ""
    private var amount = ""
    private var cpOrderId = ""
    private var serverId = ""
    private var gameId = ""
    private var contentText = ""
    /**
     * Filled from the queried product's price data in onOrderResult, saved to shared preferences
     * and joined into the profile id sent with the billing flow.
     */
    private var priceCurrencyCode = ""
    // Consume flag sent with a new order: "0" when no unconsumed purchase was found, "1" otherwise
    private var defaultConsumeFlag = "0"
    private var consumeFlag = "1"
    fun setGooglePayListener(googlePayListener: OnGooglePayListener) {
        this.googlePayListener = googlePayListener
    }

    /**
     * Each call builds a new client, so isReady is false and startConnection always runs;
     * purchasesListener receives every purchase update from this client.
     */
    fun initBillingClient() {
        LogUtil.d("GooglePay init")
        billingClient = BillingClient.newBuilder(activity)
            .enablePendingPurchases()
            .setListener(purchasesListener)
            .build()
        if(!billingClient.isReady){
            billingClient.startConnection(ConnectionListener())
        }

    }

    /**
     * Returns before any billing call when a check fails; in those cases only payDialogListener is
     * closed and googlePayListener hears nothing.
     */
    fun startPay(payParam: PayParam, onPayDialogListener: OnPayDialogListener) {
        if (payParam.ctext == null) {
            this.contentText = ""
        }
        payDialogListener = onPayDialogListener
        // The game id and currency come from app resources, not from payParam.
        gameId = activity.getString(R.string.game_id)
        currencyCode = activity.getString(R.string.currency_code)
        product = payParam.product
        roleId = payParam.roleid
        sdkUid = payParam.sdkuid
        amount = payParam.amount
        cpOrderId = payParam.cpOrderId
        serverId = payParam.serverId
        contentText = payParam.ctext ?: ""
        sku = payParam.googleSku
        LogUtil.d("GooglePay sku: $sku")
        LogUtil.d("GooglePay gameId: $gameId" +"roleId:"+"$roleId"+" sdkUid:"+"$sdkUid"+" serverId:"+"$serverId")
        LogUtil.d("GooglePay cpOrderId:"+cpOrderId +" amount:"+amount +" product:"+product +"coin:"+currencyCode+"cText:"+contentText)

        // A blank sku or the literal "0" is rejected before any other parameter is checked.
        if (StringUtils.isNullOrEmpty(sku) || sku == "0") {
            payDialogListener.onclose()
            LogUtil.d("sku不能为0或空")
            activity.toastShort("sku不能为0或空")
            return
        }
        // Only these five fields are required; product and ctext may be empty.
        if (StringUtils.isNullOrEmpty(roleId) || StringUtils.isNullOrEmpty(sdkUid) || StringUtils.isNullOrEmpty(serverId) || StringUtils.isNullOrEmpty(cpOrderId) || StringUtils.isNullOrEmpty(amount)) {
            payDialogListener.onclose()
            LogUtil.d("请检查参数类型是否正确")
            activity.toastShort("请检查参数类型是否正确")
            return
        }

        // The feature check runs even when the client is not ready, and its response code is both
        // the gate below and the number appended to the error toasts.
        val billingResult: BillingResult = billingClient.isFeatureSupported("bbb")
        // On either not-ready path only a toast is shown, and no listener is called.
        if (billingClient.isReady) {
            LogUtil.d("GooglePay Begin～")
            LogUtil.d("BillingClient 准备好开始支付")
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                var queryPurchasesParams = QueryPurchasesParams.newBuilder()
                    .setProductType("inapp").build()

               // Owned in-app purchases decide the path: a purchase whose first product equals sku
               // is verified again through handlePurchase, and every other owned purchase triggers
               // its own createOrder call with consumeFlag. With no owned purchases exactly one
               // order is created with defaultConsumeFlag.
               billingClient.queryPurchasesAsync(queryPurchasesParams) { _, purchasesList ->
                     if (purchasesList.size > 0) {
                            LogUtil.d("queryPurchasesAsync消耗商品数量:"+purchasesList.size)
                            for (purchase in purchasesList) {
                                LogUtil.d("purchase.skus:"+purchase.products)
                                LogUtil.d(purchase.products[0])
                                // Only the first product id of each purchase is compared.
                                if (purchase.products[0] == sku) {
                                    LogUtil.d("有未消耗的订单，进行消耗")
                                    handlePurchase(purchase)
                                } else {
                                    LogUtil.d("有未消耗的订单，进行新的订单支付")
                                    orderRequester.createOrder(activity, sdkUid, serverId, roleId, cpOrderId, sku, product, amount, currencyCode, contentText, BillingClient.SkuType.INAPP, consumeFlag, this)
                                }
                            }
                        } else {
                            LogUtil.d("没有未消耗的订单，进行新的订单支付")
                            orderRequester.createOrder(activity, sdkUid, serverId, roleId, cpOrderId, sku, product, amount, currencyCode, contentText, BillingClient.SkuType.INAPP, defaultConsumeFlag, this)
                        }

                }
            } else {
                LogUtil.d("BillingClient 还没有准备好支付")
                activity.toastShort(activity.getString(R.string.google_pay_error_text) + billingResult.responseCode)
            }
        } else {
            LogUtil.d("BillingClient 还没有准备好支付")
            activity.toastShort(activity.getString(R.string.google_pay_error_text) + billingResult.responseCode)
        }
    }

    /**
     * The feature check's response code picks the query API: FEATURE_NOT_SUPPORTED uses the
     * SkuDetails query, OK uses the ProductDetails query, and any other code fails at once. The
     * try block only covers the synchronous part, because the query callbacks run later.
     */
    override fun onOrderResult(orderId: String, sku: String, amount: String, skuType: String,isConsumeOrder:String) {
        try {
            val billingResult = billingClient.isFeatureSupported("fff")
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED-> {
                    LogUtil.d("BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED")
                    // A one-item list holding the sku from the order result, queried with the
                    // skuType from the same result.
                    var skuList: MutableList<String> = ArrayList()
                    skuList.add(sku)
                    val skuParamsBuilder = SkuDetailsParams.newBuilder()
                    skuParamsBuilder.setSkusList(skuList).setType(skuType)
                    billingClient.querySkuDetailsAsync(skuParamsBuilder.build()) { result, skuList1 ->
                        LogUtil.d("querySkuDetailsAsync准备开始查询商品详情")
                        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                            if (skuList1 != null && skuList1.size > 0) {
                                // Only the first returned detail is used, for both the currency
                                // and the flow.
                                priceCurrencyCode = skuList1[0].priceCurrencyCode
                                LogUtil.d("priceCurrencyCode:" + priceCurrencyCode)
                                SpUtils.putSpValue(activity, "google_price_currency_code", priceCurrencyCode)
                                // launchBillingFlow is posted to the UI thread, because the query
                                // callback may run elsewhere.
                                activity.runOnUiThread {
                                    LogUtil.d("orderId "+orderId)
                                    // Profile id carries "<currency>$<amount>", read back in handlePurchase
                                    val flowPurchaseBuilder = BillingFlowParams.newBuilder()
                                    // The server orderId goes in as the account id, which
                                    // handlePurchase reads back as the order id for verification.
                                    var billingResult = billingClient.launchBillingFlow(activity, flowPurchaseBuilder.setSkuDetails(skuList1[0])
                                            .setObfuscatedAccountId(orderId).setObfuscatedProfileId("$priceCurrencyCode$"+amount).build())
                                    LogUtil.d("billingResult responseCode:" + billingResult.responseCode)
                                    LogUtil.d("billingResult debugMessage:" + billingResult.debugMessage)
                                    LogUtil.d("billingResult priceCurrencyCode:" + priceCurrencyCode)
                                }
                            } else {
                                // An OK result with no matching product is reported as a failure
                                // together with the not-found toast.
                                notifyFailure()
                                LogUtil.d("未找到对应商品，请联系客服")
                                activity.toastShort(activity.getString(R.string.sku_not_found_text))
                            }
                        } else {
                            notifyFailure()
                            LogUtil.d("启动支付失败")
                            // The code appended here is the feature check's, because the query
                            // result is named result.
                            activity.toastShort("BillingFlowError:" + activity.getString(R.string.google_pay_error_text) + billingResult.responseCode)
                        }
                    }
                }
                BillingClient.BillingResponseCode.OK -> {
                    LogUtil.d("BillingClient.BillingResponseCode.OK")
                    LogUtil.d("skuType:"+skuType)
                    // skuType comes from the order result and is used as the product type.
                    val productList =QueryProductDetailsParams.Product.newBuilder().setProductId(sku)
                                .setProductType(skuType).build()
                    var productList2 = ArrayList<QueryProductDetailsParams.Product>()
                    productList2.add(productList)
                    val params = QueryProductDetailsParams.newBuilder()
                            .setProductList(productList2)
                            .build()
                    billingClient.queryProductDetailsAsync(params) { result, productDetailsList ->
                                LogUtil.d("querySkuDetailsAsync准备开始查询商品详情")
                                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                                    if (productDetailsList.size > 0) {
                                        // Reads the currency from the one-time offer of the first
                                        // product.
                                        priceCurrencyCode = productDetailsList[0].oneTimePurchaseOfferDetails!!.priceCurrencyCode
                                        LogUtil.d("priceCurrencyCode:" + priceCurrencyCode)
                                        SpUtils.putSpValue(activity, "google_price_currency_code", priceCurrencyCode)
                                        activity.runOnUiThread {
                                            LogUtil.d("orderId "+orderId)
                                            val productDetails = productDetailsList[0]
                                            var productDetailsParamsList = ArrayList<ProductDetailsParams>()
                                            val productDetailsParams = ProductDetailsParams.newBuilder()
                                                    .setProductDetails(productDetails)
                                                    .build()
                                            productDetailsParamsList.add(productDetailsParams)


                                            val flowPurchaseBuilder = BillingFlowParams.newBuilder()
                                                    .setProductDetailsParamsList(productDetailsParamsList)
                                                    .setObfuscatedAccountId(orderId)
                                                    .setObfuscatedProfileId("$priceCurrencyCode$"+amount).build()
                                            var billingResult = billingClient.launchBillingFlow(activity, flowPurchaseBuilder)
                                            LogUtil.d("billingResult responseCode:" + billingResult.responseCode)
                                            LogUtil.d("billingResult debugMessage:" + billingResult.debugMessage)
                                            LogUtil.d("billingResult priceCurrencyCode:" + priceCurrencyCode)

                                        }
                                    } else {
                                        notifyFailure()
                                        LogUtil.d("未找到对应商品，请联系客服")
                                        activity.toastShort(activity.getString(R.string.sku_not_found_text))
                                    }
                                } else {
                                    notifyFailure()
                                    LogUtil.d("启动支付失败")
                                    activity.toastShort("BillingFlowError:" + activity.getString(R.string.google_pay_error_text) + billingResult.responseCode)
                                }

                    }
                }
                else -> {
                    // Any feature-check code other than the two above ends the payment before a
                    // product query.
                    notifyFailure()
                    LogUtil.d("启动支付失败")
                    activity.toastShort("BillingFlowError:" + activity.getString(R.string.google_pay_error_text) + billingResult.responseCode)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called when order creation fails; the error text is shown as it is.
     */
    override fun onError(error: String) {
        notifyFailure()
        activity.toastShort(error)
    }

    /**
     * A purchase the server refused. Only codes "409" and "466" consume the token here. For any
     * other code the purchase stays owned and unconsumed. The next startPay for the same sku then
     * finds it in queryPurchasesAsync and sends it to verification again.
     */
    override fun reportFailure(receiptToken: String, code: String) {
        // The failure is reported before any consume starts.
        notifyFailure()
        if (code == "409") {
            LogUtil.d("服务端已加过元宝")
            activity.toastShort(activity.getString(R.string.payment_fail_text) + ":409")
            val consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(receiptToken)
                            .build()
            billingClient.consumeAsync(consumeParams, consumeListener)
        } else if (code == "466") {
            LogUtil.d("黑名单支付失败")
            val consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(receiptToken)
                            .build()
            activity.toastShort(activity.getString(R.string.payment_fail_text) + ":466")
            billingClient.consumeAsync(consumeParams,consumeListener )
        } else {
            activity.toastShort(activity.getString(R.string.payment_fail_text) + ":" + code)
        }
    }

    /**
     * A purchase the server verified: the top-up is paid. It tracks it, shows the success toast
     * and consumes the token. consumeListener then calls notifySuccess only if the consume
     * succeeds.
     */
    override fun reportSuccess(receiptToken: String, payAccount: String) {
        try {
            // Top-up tracking through payAfTrack is on only when the stored flag is "1"; an unset
            // flag reads as "0".
            if (SpUtils.getSpValue(activity, "af_report_topup", "0") == "1") {
                LogUtil.d("开启客户端AF打点")
                LaunchMonitor.getInstance(activity).payAfTrack(payAccount)
            }
            // Tracking uses the currency from resources, not the priceCurrencyCode from the
            // product query.
            activity.runOnUiThread {
                LaunchMonitor.getInstance(activity).payTrack(
                        activity.getString(R.string.currency_code),
                        payAccount
                )
                activity.toastShort(activity.getString(R.string.payment_successful_text))
                LogUtil.d("开始消耗谷歌支付")
                val consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(receiptToken)
                                .build()
                billingClient.consumeAsync(consumeParams, consumeListener)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both listeners share one try, so if googlePayListener was never set, the exception is
     * printed and onclose is skipped as well.
     */
    fun notifyFailure() {
        try {
            googlePayListener.onFaile()
            payDialogListener.onclose()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reached only through consumeListener, after a consume returns OK.
     */
    fun notifySuccess() {
        try {
            googlePayListener.onSuccess()
            payDialogListener.onclose()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Gets the results of launchBillingFlow. An OK result with a null list falls to the last
     * branch, and cancellation and all other codes call notifyFailure.
     */
    private val purchasesListener = PurchasesUpdatedListener { billingResult, purchases ->

        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
            && purchases != null ) {
            LogUtil.d("正常购买成功")
            for (purchase in purchases) {
                LogUtil.d("正常购买成功"+purchase.isAcknowledged)
                if (!purchase.isAcknowledged) {
                    val acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                    // The acknowledgment runs asynchronously and its result is only logged.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams,this::logAcknowledgeResult)

                 }
                 // Verification starts without waiting for the acknowledgment, and acknowledged
                 // purchases are verified too.
                 handlePurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            LogUtil.d("用户取消")
            notifyFailure()
        } else {
            LogUtil.d("其他")
            notifyFailure()
        }
    }

    private fun logAcknowledgeResult(billingResult: BillingResult) {
        LogUtil.d("billingResult"+billingResult.responseCode)
    }

    /**
     * Final step of both reportSuccess and the consuming branches of reportFailure: it maps the
     * consume result to notifySuccess or notifyFailure.
     */
    private val consumeListener =
            ConsumeResponseListener { billingResult, _ ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                     LogUtil.d("消费成功")
                    notifySuccess()
                }else{
                    LogUtil.d("返回")
                    notifyFailure()
                }
            }

    /**
     * Needs a purchase made with the identifiers set in onOrderResult. Missing account identifiers
     * or a missing profile id throw NullPointerException, and a profile id without "$" makes the
     * index 1 read throw.
     */
    fun handlePurchase(purchase: Purchase) {
        LogUtil.d("Google Pay CallBack purchase:"+purchase)
        // toString on a null account id gives the text "null" instead of throwing.
        val orderId = purchase.accountIdentifiers!!.obfuscatedAccountId.toString()
        // Example: "USD$4.99" splits into ["USD", "4.99"], so the region comes from
        // StringUtils.getCurrencyCode("USD") and payAccount is "4.99".
        var obfuscatedProfileId = purchase.accountIdentifiers!!.obfuscatedProfileId!!.split("$")
        val packageName = purchase.packageName
        val receiptToken = purchase.purchaseToken
        val payAccountRegion = StringUtils.getCurrencyCode(obfuscatedProfileId[0])
        val payAccount =obfuscatedProfileId[1]
        LogUtil.d("Google Pay CallBack Result")
        LogUtil.d("Google Pay CallBack receiptToken:$receiptToken")
        LogUtil.d("Google Pay CallBack orderId:$orderId")
        LogUtil.d("Google Pay CallBack payAccountRegion:$payAccountRegion")
        LogUtil.d("Google Pay CallBack payAccount:$payAccount")
        // The server's answer comes back through reportSuccess or reportFailure.
        orderRequester.verifyOrder(activity, orderId, packageName, receiptToken, payAccountRegion, payAccount, this)

    }

    /**
     * Throws if initBillingClient never ran, because billingClient is lateinit.
     */
    fun endConnection(){
        if (billingClient.isReady ){
            billingClient.endConnection();
        }
    }

    /**
     * Both callbacks are empty, so neither setup success nor disconnection is acted on; startPay
     * checks isReady when it runs.
     */
    private class ConnectionListener : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
        }

        override fun onBillingServiceDisconnected() {
        }
    }


}
