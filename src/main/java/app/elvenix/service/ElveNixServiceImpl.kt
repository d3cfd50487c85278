/*
 * Sends the two requests to the server. Each method builds a JSON object from the game id resource
 * and the caller's ids, encrypts it with AESEncode into a single "payload" field, and passes
 * HttpUtils.doRequest a listener. That listener's suspending onStart fetches through the
 * repository and stores the reply in a lateinit field. Its onResult then reads the field, so
 * onResult depends on onStart having finished. Info replies are also written through SpUtils
 * before the listener is told which case applies.
 */
package app.elvenix.service

import android.app.Activity
import app.elvenix.callback.ElveNixActionListener
import app.elvenix.callback.ElveNixInfoListener
import com.eyougame.gamesdklib.R
import com.eyougame.gp.bean.ElveNixActionResultData
import com.eyougame.gp.bean.ElveNixInfoResultData
import com.eyougame.gp.network.HttpUtils
import com.eyougame.gp.network.OnResponseListener
import com.eyougame.gp.repository.ViRepository
import com.eyougame.gp.utils.AESEncode
import com.eyougame.gp.utils.LogUtil
import com.eyougame.gp.utils.SpUtils
import java.util.HashMap
import org.json.JSONObject

class ElveNixServiceImpl : ElveNixService {
    /**
     * The repository is created on the first request and then reused by both methods.
     */
    private val repositoryLazy: Lazy<ViRepository> = lazy { ViRepository() }
    /**
     * Set in onStart and read in onResult; reading it before onStart has assigned it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var elveNixInfoResultData: ElveNixInfoResultData
    private lateinit var elveNixActionResultData: ElveNixActionResultData

    override fun getElveNixInfo(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        sku: String,
        onRequestElveNixInfoListener: ElveNixInfoListener
    ) {
        val params = JSONObject()
        params.put("game_id", activity.getString(R.string.game_id))
        params.put("user_id", sdkUid)
        params.put("server_id", serverId)
        params.put("role_id", roleId)
        params.put("sku", sku)
        LogUtil.d("getElveNixInfo params:${params}")

        val paramsHashMap: HashMap<String, String> = HashMap()
        // The whole JSON text travels encrypted as one form field, not as separate parameters.
        paramsHashMap["payload"] = AESEncode().encrypt(params.toString())

        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("getElveNixInfo onStart")
                elveNixInfoResultData = repositoryLazy.value.getElveNixInfo(paramsHashMap)
            }

            override fun onResult() {
                LogUtil.d("getElveNixInfo onResult:${elveNixInfoResultData}")
                // status "1" with code "100" marks a successful response
                if (elveNixInfoResultData.status == "1") {
                    if (elveNixInfoResultData.code == "100") {
                        // String templates turn a null field into "null". For example, a null
                        // isPurchasable becomes "null", which is not "0", so with purchaseStatus
                        // "0" the code goes to onPurchaseAvailable.
                        val bannerUrl = "${elveNixInfoResultData.data.bannerUrl}"
                        val isPurchasable = "${elveNixInfoResultData.data.isPurchasable}"
                        val purchaseStatus = "${elveNixInfoResultData.data.purchaseStatus}"
                        val refundStatus = "${elveNixInfoResultData.data.refundStatus}"
                        val giftPackStatus = "${elveNixInfoResultData.data.giftPackStatus}"
                        val googleOrderId = "${elveNixInfoResultData.data.googleOrderId}"
                        // Every field is stored under a key of its own name before any listener
                        // call, even when no callback fires below.
                        SpUtils.putSpValue(activity, "isPurchasable", isPurchasable)
                        SpUtils.putSpValue(activity, "purchaseStatus", purchaseStatus)
                        SpUtils.putSpValue(activity, "refundStatus", refundStatus)
                        SpUtils.putSpValue(activity, "giftPackStatus", giftPackStatus)
                        SpUtils.putSpValue(activity, "googleOrderId", googleOrderId)
                        // Decision: purchaseStatus "0" with isPurchasable "0" means not
                        // purchasable; "0" with any other value means the offer is available; "1"
                        // means an active purchase; any other status calls no listener at all.
                        if (purchaseStatus == "0") {
                            if (isPurchasable == "0") {
                                onRequestElveNixInfoListener.onNotPurchasable()
                            } else {
                                onRequestElveNixInfoListener.onPurchaseAvailable(purchaseStatus, bannerUrl)
                            }
                        } else if (purchaseStatus == "1") {
                            onRequestElveNixInfoListener.onPurchaseActive(purchaseStatus, bannerUrl)
                        }
                        // Returns here whether or not a callback fired, so a successful reply
                        // never reaches onError.
                        return
                    }
                }
                // Reached when status is not "1" or code is not "100"; the server's message is
                // passed on, and a null message becomes "null".
                val message = "${elveNixInfoResultData.message}"
                onRequestElveNixInfoListener.onError(message)
            }

            override fun onError() {
                // A transport failure reports the localized network error text instead of any
                // server message.
                onRequestElveNixInfoListener.onError(activity.getString(R.string.network_error_text))
            }
        }, true)
    }

    override fun performElveNixAction(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        orderId: String,
        action: String,
        onRequestElveNixActionListener: ElveNixActionListener
    ) {
        val params = JSONObject()
        params.put("game_id", activity.getString(R.string.game_id))
        params.put("user_id", sdkUid)
        params.put("server_id", serverId)
        params.put("role_id", roleId)
        params.put("google_order_id", orderId)
        params.put("action", action)
        LogUtil.d("getElveNixAction params:${params}")

        val paramsHashMap: HashMap<String, String> = HashMap()
        paramsHashMap["payload"] = AESEncode().encrypt(params.toString())

        // Called synchronously, before the request is handed to HttpUtils.
        onRequestElveNixActionListener.onActionStart()
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("getElveNixAction onStart")
                elveNixActionResultData = repositoryLazy.value.getElveNixAction(paramsHashMap)
            }

            override fun onResult() {
                // On every path, finish is called before the outcome callback.
                onRequestElveNixActionListener.onActionFinish()
                // Uses the same success rule as the info request: status "1" together with code
                // "100".
                if (elveNixActionResultData.status == "1") {
                    if (elveNixActionResultData.code == "100") {
                        // The action string from the caller is echoed back so that the listener
                        // can tell which operation succeeded.
                        onRequestElveNixActionListener.onActionSuccess(action)
                        return
                    }
                }
                val message = "${elveNixActionResultData.message}"
                onRequestElveNixActionListener.onActionFailure(action, message)
            }

            override fun onError() {
                // A network failure also finishes first and then reports failure with the
                // localized network error text.
                onRequestElveNixActionListener.onActionFinish()
                onRequestElveNixActionListener.onActionFailure(action, activity.getString(R.string.network_error_text))
            }
        }, true)
    }
}
