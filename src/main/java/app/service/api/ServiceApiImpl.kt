/*
 * Builds a request map from app resources, device and attribution ids and a stored push token,
 * then sends it through HttpUtils.doRequest, whose suspend onStart fetches the result from
 * ViRepository.getActiveInfo. The response passes from onStart to onResult through the
 * serviceResult field, so onResult depends on onStart having assigned it first. On status "1",
 * handleResult writes eleven flags into SpUtils preferences and then reads some of them back to
 * build the ActiveInfoConfig handed to the listener. Preferences therefore hold the config source
 * as well as a copy for other readers. Any other status reports the server message, and a network
 * error reports a localized string.
 */
package app.service.api

import android.app.Activity
import android.content.Context
import app.analytics.AdjustTracker
import app.service.listener.OnRequestServiceListener
import com.appsflyer.AppsFlyerLib
import com.eyougame.gamesdklib.R
import com.eyougame.gp.bean.GetServiceResultData
import com.eyougame.gp.config.ActiveInfoConfig
import com.eyougame.gp.network.HttpUtils
import com.eyougame.gp.network.OnResponseListener
import com.eyougame.gp.repository.ViRepository
import com.eyougame.gp.utils.DeviceUtils
import com.eyougame.gp.utils.LogUtil
import com.eyougame.gp.utils.SpUtils

/**
 *
 * @ClassName: ServiceApiImpl
 * @Description: api实现类
 */
class ServiceApiImpl : ServiceApi {
    /**
     * Assigned in onStart and read in onResult; reading it before any assignment throws
     * UninitializedPropertyAccessException, and all requests on one instance share it.
     */
    private lateinit var serviceResult: GetServiceResultData

    /**
     * Created on first use, so an instance that never sends a request never builds a repository.
     */
    private val repository: ViRepository by lazy { ViRepository() }

    override fun requestService(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        onRequestServiceListener: OnRequestServiceListener
    ) {
        val params = HashMap<String, String>()
        /** 赋值请求服务接口所需参数 */
        params["gameid"] = activity.getString(R.string.game_id)
        params["gamekey"] = activity.getString(R.string.game_client_secret)
        params["uid"] = sdkUid
        params["serverid"] = serverId
        params["roleid"] = roleId
        // Sent as the fixed string "1" on every request from this implementation.
        params["os"] = "1"
        params["version"] =
            activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
        // The same Android id is sent under both the advertiserid and android_id keys.
        params["advertiserid"] = DeviceUtils.getAndroidId(activity)
        params["android_id"] = DeviceUtils.getAndroidId(activity)
        params["appsflyer_id"] = AppsFlyerLib.getInstance().getAppsFlyerUID(activity)
        // The cast assumes the stored token is a String; a stored value of another type would
        // throw ClassCastException here.
        params["dtoken"] = SpUtils.getSpValue(activity, "fcm_token", "") as String
        params["adjust_id"] = AdjustTracker.getInstance(activity).getAdid()

        /** 日志中不输出 gamekey */
        LogUtil.d("eyouService params:${params.filterKeys { it != "gamekey" }}")
        HttpUtils.doRequest(activity, object : OnResponseListener {
            override suspend fun onStart() {
                LogUtil.d("viService onStart")
                // Runs in the suspend callback so the repository call can suspend; its value is
                // kept in serviceResult for onResult.
                serviceResult = repository.getActiveInfo(params)
            }

            override fun onResult() {
                LogUtil.d("viService onResult:$serviceResult")
                handleResult(activity, serviceResult, onRequestServiceListener)
            }

            override fun onError() {
                // Only a generic localized message reaches the listener; no detail of the failure
                // is passed on.
                onRequestServiceListener.onFailure(activity.getString(R.string.network_error_text))
            }
        }, false)
    }

    /**
     * 服务结果处理
     */
    private fun handleResult(
        activitys: Activity,
        jsonBean: GetServiceResultData,
        onRequestServiceListener: OnRequestServiceListener
    ) {
        // Only the exact string "1" counts as success; every other status value goes to the
        // failure branch.
        if (jsonBean.status == "1") {
            /** 成功，解析返回业务数据 */
            val share = jsonBean.share.toString()
            val invite = jsonBean.invite.toString()
            val like = jsonBean.like.toString()
            val rateflag = jsonBean.rate_flag.toString()
            val paymentflag = jsonBean.payment_flag.toString()
            val fbflag = jsonBean.fb_flag.toString()
            val showBbs = jsonBean.show_bbs.toString()
            val fbGroup = jsonBean.fb_group_flag.toString()
            val info_commit = jsonBean.INFO_COMMIT.toString()
            val is_formal = jsonBean.IS_FORMAL.toString()
            val infoflag = jsonBean.INFO_FLAG.toString()
            // Stored before the config is built, because the is*Enabled helpers read these keys
            // back instead of using the local values.
            SpUtils.putSpValue(activitys, "invite", invite)
            SpUtils.putSpValue(activitys, "share", share)
            SpUtils.putSpValue(activitys, "like", like)
            SpUtils.putSpValue(activitys, "rateflag", rateflag)
            SpUtils.putSpValue(activitys, "paymentflag", paymentflag)
            SpUtils.putSpValue(activitys, "fbflag", fbflag)
            SpUtils.putSpValue(activitys, "showBbs", showBbs)
            SpUtils.putSpValue(activitys, "fb_group", fbGroup)
            SpUtils.putSpValue(activitys, "info_commit", info_commit)
            SpUtils.putSpValue(activitys, "is_formal", is_formal)
            SpUtils.putSpValue(activitys, "infoflag", infoflag)
            // Mixes positional and named arguments: the first four and the last come from the
            // stored flags, and the seven named ones are always false.
            onRequestServiceListener.onSuccess(
                ActiveInfoConfig(
                    isFbEnabled(activitys),
                    isPaymentEnabled(activitys),
                    isShareEnabled(activitys),
                    isRateEnabled(activitys),
                    info_bind_gift_bag = false,
                    guest_regist = false,
                    switch_acount = false,
                    exit_reback = false,
                    reward_reback = false,
                    deleteRole = false,
                    reservation = false,
                    isInfoEnabled(activitys)
                )
            )
        } else {
            /** 失败返回 */
            onRequestServiceListener.onFailure(jsonBean.msg.toString())
        }
    }

    //用户信息
    private fun isInfoEnabled(activitys: Context): Boolean {
        // Only "1" enables; a missing key falls back to "0" and so reads as off.
        val infoflag = SpUtils.getSpValue(activitys, "infoflag", "0") as String
        LogUtil.d("infoflag＝＝＝＝＝＝＝$infoflag")
        return "1" == infoflag
    }

    //充值按钮
    private fun isPaymentEnabled(activitys: Context): Boolean {
        // Same rule as the other flags: "1" is on, and anything else, including a missing key, is
        // off.
        val paymentflag = SpUtils.getSpValue(activitys, "paymentflag", "0") as String
        LogUtil.d("paymentflag＝＝＝＝＝＝＝$paymentflag")
        return "1" == paymentflag
    }

    //facebook
    private fun isFbEnabled(activitys: Context): Boolean {
        // Reads back the fbflag value just stored by handleResult.
        val fbflag = SpUtils.getSpValue(activitys, "fbflag", "0") as String
        LogUtil.d("fbflag＝＝＝＝＝＝＝$fbflag")
        return "1" == fbflag
    }

    //评分
    private fun isRateEnabled(activitys: Context): Boolean {
        // Reads back the rateflag value; only "1" turns rating on.
        val rateflag = SpUtils.getSpValue(activitys, "rateflag", "0") as String
        LogUtil.d("rateflag＝＝＝＝＝＝＝$rateflag")
        return "1" == rateflag
    }

    //分享
    private fun isShareEnabled(activitys: Context): Boolean {
        // Sharing is on when any of share, invite or like is "1"; for example, share "0", invite
        // "0" and like "1" gives true.
        val like = SpUtils.getSpValue(activitys, "like", "0") as String
        val invite = SpUtils.getSpValue(activitys, "invite", "0") as String
        val share = SpUtils.getSpValue(activitys, "share", "0") as String
        return "1" == share || "1" == invite || "1" == like
    }

}
