/*
 * Creates Google Play purchase orders on the game backend and then verifies the purchase token
 * with it, using one lazily built ViRepository. createOrder and verifyOrder each collect request
 * values and attribution ids, then join them with StringUtils.spliceParam into a single order_info
 * entry, which is the only field the repository receives. Each request's suspend onStart stores
 * the repository reply in a lateinit field, and onResult then reads that field. So onStart must
 * have assigned the field before onResult runs, or Kotlin throws
 * UninitializedPropertyAccessException. A reply counts as success only when status is "1" and code
 * is "100"; any other reply goes to the caller's error or failure callback.
 */
package app.google.billing

import android.app.Activity
import com.appsflyer.AppsFlyerLib
import com.eyougame.gamesdklib.R
import com.eyougame.gp.bean.GoogleCallbackResultData
import com.eyougame.gp.bean.GoogleOrderResultData
import com.eyougame.gp.network.HttpUtils
import com.eyougame.gp.network.OnResponseListener
import com.eyougame.gp.repository.ViRepository
import com.eyougame.gp.utils.DeviceUtils
import com.eyougame.gp.utils.LogUtil
import com.eyougame.gp.utils.SpUtils
import com.eyougame.gp.utils.StringUtils
import app.analytics.AdjustTracker
import app.pay.callback.OrderCallback
import app.pay.callback.PayStatusListener

class GoogleBillingManager : GooglePayService {
    /**
     * The repository is built on the first getRepository call and then reused by every later order
     * and verification request.
     */
    private val repositoryLazy: Lazy<ViRepository> = lazy {
        ViRepository()
    }
    private fun getRepository(): ViRepository = repositoryLazy.value
    /**
     * There is one field per manager, so each createOrder request overwrites the reply stored by
     * the previous one.
     */
    private lateinit var googleOrderResultData: GoogleOrderResultData
    /**
     * This is set by verifyOrder's onStart and read in its onResult, following the same pattern as
     * googleOrderResultData.
     */
    private lateinit var googleCallbackResultData: GoogleCallbackResultData
    /**
     * skuType and isConsumeOrder are never sent to the server; they are handed back unchanged to
     * onOrderResult.
     */
    override fun createOrder(
        activity: Activity, sdkUid: String, serverId: String, roleId: String,
        cpOrderId: String, sku: String, product: String, amount: String,
        coin: String, cText: String, skuType: String, isConsumeOrder: String,
        onRequestGoogleOrderListener: OrderCallback
    ) {
        val param = HashMap<String, String>()
        val encryptParam = HashMap<String, String>()
        param["game_id"] = activity.getString(R.string.game_id) // 游戏id
        param["user_id"] = sdkUid
        param["server_id"] = serverId
        param["role_id"] = roleId
        param["cp_order_id"] = cpOrderId
        param["sku"] = sku
        param["product_name"] = product
        param["amount"] = amount
        param["currency"] = coin
        param["version"] = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        // This reads the stored device id, falling back to an empty string when nothing has been
        // saved under that key.
        val device = SpUtils.getSpValue(activity, "android_device_id", "").toString()
        param["Ctext"] = cText
        param["hdid"] = device
        param["advertiserid"] = (DeviceUtils.getAdvertId(activity)).toString() // 获取谷歌广告ID
        val appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(activity)
        param["appsflyer_id"] = appsFlyerId// appsflyer的uid
        param["adjust_id"] =
            AdjustTracker.getInstance(activity).getAdid()// adjust的id
        // 拼接后的参数作为 order_info 提交
        val spliceParam = "${StringUtils.spliceParam(param)}"
        // The param map is only logged; the backend gets the spliced string under the single
        // order_info key.
        encryptParam["order_info"] = spliceParam
        LogUtil.d("getGoogleOrder params:" + param)
        LogUtil.d("getGoogleOrder params encrypt:" + encryptParam)
        HttpUtils.doRequest(
            activity,
            object : OnResponseListener {

                override suspend fun onStart() {
                    LogUtil.d("getGoogleOrder onStart")
                    val viRepository = getRepository()
                    googleOrderResultData = viRepository.getGoogleOrder(
                        params = encryptParam
                    )
                }

                override fun onResult() {
                    LogUtil.d("getGoogleOrder onResult:" + googleOrderResultData)
                    // Both checks must pass. For example, status "1" with code "200" still goes to
                    // onError with the server message.
                    if (googleOrderResultData.status == "1" && googleOrderResultData.code == "100") {
                        // If these fields are null, the string templates produce the text "null"
                        // instead of throwing.
                        val orderId = "${googleOrderResultData.data.eyOrderId}"
                        val sku = "${googleOrderResultData.data.sku}"
                        val order_sum = "${googleOrderResultData.data.amount}"
                        onRequestGoogleOrderListener.onOrderResult(
                            orderId,
                            sku, order_sum, skuType, isConsumeOrder
                        )
                    } else {
                        val orderSkuName = "${googleOrderResultData.message}"
                        onRequestGoogleOrderListener.onError(orderSkuName)
                    }
                }

                override fun onError() {
                }

            }, show = true
        )
    }

    /**
     * orderId is expected to be the eyOrderId that createOrder passed to onOrderResult.
     */
    override fun verifyOrder(
        activity: Activity, orderId: String, packageName: String,
        receiptToken: String, payAccountRegion: String, payAccount: String,
        onRequestGoogleCallbackListener: PayStatusListener
    ) {
        val param = HashMap<String, String>()
        param["package_name"] = packageName// 游戏包名
        param["receipt_token"] = receiptToken
        param["pay_account_region"] = payAccountRegion
        param["ey_order_id"] = orderId
        param["advertiserid"] = (DeviceUtils.getAdvertId(activity)).toString() // 获取谷歌广告ID
        val appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(activity)
        param["appsflyer_id"] = appsFlyerId
        param["adjust_id"] =
            AdjustTracker.getInstance(activity).getAdid()
        val spliceParam = "${StringUtils.spliceParam(param)}"
        // Unlike createOrder, this request carries no game, user or device id, only the purchase
        // and attribution values.
        val orderInfo = HashMap<String, String>().apply {
            this["order_info"] = spliceParam
        }
        HttpUtils.doRequest(
            activity,
            object : OnResponseListener {

                override suspend fun onStart() {
                    LogUtil.d("getGoogleCallBack onStart")
                    val viRepository = getRepository()
                    googleCallbackResultData = viRepository.getGoogleCallBack(
                        params = orderInfo
                    )
                }

                override fun onResult() {
                    LogUtil.d("getGoogleCallBack onResult:" + googleCallbackResultData)
                    if (googleCallbackResultData.status == "1" && googleCallbackResultData.code == "100") {
                        // payAccount is never sent to the server; it is only passed back to the
                        // listener on success.
                        onRequestGoogleCallbackListener.reportSuccess(receiptToken, payAccount)
                    } else {
                        // On failure the listener gets the server code, not the message text that
                        // createOrder reports.
                        val orderSkuName = "${googleCallbackResultData.code}"
                        onRequestGoogleCallbackListener.reportFailure(receiptToken, orderSkuName)
                    }

                }

                override fun onError() {
                }


            }, show = true
        )
    }
}
