/*
 * A single-object entry point that a game calls from its Activity for login, payment, tracking,
 * permissions, rating and account switching, with most methods logging a tag and then handing the
 * work to a singleton, dialog or activity. init is meant to run first: it sets up Facebook, Google
 * services, launch tracking, the upgrade check, Adjust and the billing client, and writes two
 * shared-preference flags. changeAccount sets the "isChangeAccount" flag that init resets, and
 * googlePay writes "isGoogleBilling" before starting the pay dialog. onDestroy cancels the shared
 * network scope and ends the billing connection that init opened, and onActivityResult must be
 * forwarded so Facebook and Google sign-in receive their results.
 */
package app.lanbevik

import android.app.Activity
import android.content.Intent
import app.activeinfo.ActiveInfoManager
import app.analytics.AdjustTracker
import app.elvenix.ElveNixController
import app.gift.dialog.GiftDialog
import sdk.login.dialog.LoginDialog
import app.upgrade.UpgradePresenter
import pay.google.GooglePay
import app.permission.PermissionHelper
import app.verify.RealNameManager
import com.eyougame.gamesdklib.R
import com.eyougame.gp.af.LaunchMonitor
import com.eyougame.gp.ext.toastShort
import com.eyougame.gp.facebook.FacebookManager
import com.eyougame.gp.google.GoogleServiceManager
import com.eyougame.gp.listener.OnActiveInfoListener
import com.eyougame.gp.listener.OnLoginListener
import com.eyougame.gp.listener.OnPayDialogListener
import com.eyougame.gp.listener.OnPermissionListener
import com.eyougame.gp.model.PayParam
import com.eyougame.gp.network.cancelScope
import com.eyougame.gp.utils.LogUtil
import com.eyougame.gp.utils.MarketTools
import com.eyougame.gp.utils.SpUtils
import com.eyougame.gp.utils.SystemUtils
import com.beltaren.gp.googlepay.ui.MorePayActivity

/**
 * Holds no fields; all state lives in the called singletons and in shared preferences reached
 * through the activity.
 */
object  LanbeVik {

    //初始化
    fun init(activity: Activity) {

        LogUtil.d("ACME_6.0.5_SDK Init")

        FacebookManager.initFacebook(activity)
        FacebookManager.hashKey(activity)

        // The game id and, below, the currency code come from string resources, so each game
        // supplies its own values there.
        GoogleServiceManager.init(activity, activity.getString(R.string.game_id))

        LaunchMonitor.getInstance(activity).init(activity.getString(R.string.currency_code))

        UpgradePresenter.getInstance(activity).startUpgrade()

        AdjustTracker.getInstance(activity).trackEvent(activity.getString(R.string.adjust_sdk_init))//Adjust初始化事件触发

        // The billing client is started here and ended in onDestroy, so googlePay expects init to
        // have run first.
        GooglePay.getInstance(activity).initBillingClient()

        // Each init resets this flag to "0", so a "1" written by changeAccount lasts only until
        // the next init.
        SpUtils.putSpValue(activity,"isChangeAccount","0")
        SpUtils.putSpValue(activity,"eyou_is_bound","1")

    }
    //登录
    fun login(
        activity: Activity,
        onLoginListener: OnLoginListener
    ) {
        LogUtil.d("ACME_6.0.5_SDK Login")
        // The dialog is not stored here; whatever it reports reaches the caller through
        // onLoginListener, which is passed straight in.
        LoginDialog(activity, onLoginListener)
    }
    //Active info
    fun initServiceInfo(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
        onActiveListener: OnActiveInfoListener
    ) {
        LogUtil.d("ACME_6.0.5_SDK InitServiceInfo")
        LogUtil.d("serverId:$serverId")
        LogUtil.d("roleId:$roleId")
        LogUtil.d("sdkUid:$sdkUid")
        ActiveInfoManager.getInstance(activity).requestActiveInfo(serverId,roleId,sdkUid,onActiveListener)
    }
    //打开MorePay页面
    fun openMorePay (activity: Activity,serverId: String,roleId :String,sdkUid:String,cText:String) {
        LogUtil.d("ACME_6.0.5_SDK More Pay")
        LogUtil.d("serverId:$serverId,roleId:$roleId,sdkUid:$sdkUid,cText$cText")
        // These four extra keys are the same ones the "eweb" branch of googlePay sends, so both
        // routes open MorePayActivity with the same shape of data.
        val intent = Intent(activity, MorePayActivity::class.java)
        intent.putExtra("roleId",roleId)
        intent.putExtra("serverId",serverId)
        intent.putExtra("sdkUid",sdkUid)
        intent.putExtra("cText",cText)
        activity.startActivity(intent)
    }
    //切换游戏账号的退出
    fun changeAccount(activity: Activity) {
        LogUtil.d("ACME_6.0.5_SDK Change Account")
        GoogleServiceManager.signOut()
        FacebookManager.facebookLogout()
        // Written after both sign-outs, marking that the next login follows an account switch.
        SpUtils.putSpValue(activity,"isChangeAccount","1")
    }
    //跳转应用市场评价
    fun rateApp (activity: Activity,packageName:String){
        LogUtil.d("ACME_6.0.5_SDK Eva")
        LogUtil.d("packageName:$packageName")
         // The Play Store package is fixed here, so the market opened is always that one, whatever
         // packageName is rated.
         MarketTools.startMarket(activity,packageName,"com.android.vending")
    }
    //申请APP权限
    fun showPermission(
        activity: Activity,
        permissions: Array<String>,
        onPermissionListener: OnPermissionListener
    ) {
        LogUtil.d("ACME_6.0.5_SDK Show Permission")
        PermissionHelper.requestPermissions(activity, permissions, onPermissionListener)
    }
    //Google支付
    fun googlePay (activity: Activity,
                   payParam: PayParam){

        LogUtil.d("ACME_6.0.5_SDK Google Pay")
        LogUtil.d("PayParam serverId:${payParam.serverId}")
        LogUtil.d("PayParam roleId:${payParam.roleid}")
        LogUtil.d("PayParam sdkUid:${payParam.sdkuid}")
        LogUtil.d("PayParam product:${payParam.product}")
        LogUtil.d("PayParam amount:${payParam.amount}")
        LogUtil.d("PayParam googleSku:${payParam.googleSku}")
        LogUtil.d("PayParam cpNotifyUrl:${payParam.cpNotifyUrl}")
        LogUtil.d("PayParam cText:${payParam.ctext}")

        // Parameters are logged before this check, so even invalid input appears in the log; on
        // failure only a toast is shown and no tracking or payment starts.
        if (!payParam.checkParam()){
            activity.toastShort("payParam is null")
            return
        }
        // Both checkout events fire before the route is chosen, so they are sent for the web route
        // and the Google Play route alike.
        LaunchMonitor.getInstance(activity).payPreTrack(activity.getString(R.string.currency_code), payParam.amount)
        AdjustTracker.getInstance(activity).trackEvent(activity.getString(R.string.adjust_af_initiated_checkout))

        val payType = SystemUtils.getDataInfo(activity, "gamepay")

        // Only the exact value "eweb" selects the web page; any other value, for example "gp" or a
        // missing entry, falls through to Google Play billing.
        if (payType == "eweb") {
            LogUtil.d("payType:morePay")
            val intent = Intent(activity, MorePayActivity::class.java)
            intent.putExtra("roleId", payParam.roleid)
            intent.putExtra("serverId", payParam.serverId)
            intent.putExtra("sdkUid", payParam.sdkuid)
            intent.putExtra("cText", payParam.ctext)
            activity.startActivity(intent)
        } else {
            LogUtil.d("payType:GooglePay")
            // Set to "0" before the dialog starts, so the flag is reset for every Google Play
            // purchase.
            SpUtils.putSpValue(activity, "isGoogleBilling", "0")
            LogUtil.d("IS_GOOGLE_BILLING:0")
            // Posted to the UI thread so the pay flow runs there even when googlePay is called
            // from another thread.
            activity.runOnUiThread { showPayDialog(activity,payParam) }
        }
    }
    fun showPayDialog(activity: Activity,
                      payParam: PayParam) {
        GooglePay.getInstance(activity).startPay(payParam,object: OnPayDialogListener{
            // Closing the dialog does nothing here, so the game gets no callback from this method
            // when the user closes it.
            override fun onclose() {}
        })
    }

    fun elveNix(
        activity: Activity,
        payParam: PayParam
    ) {
        LogUtil.d("ACME_6.0.5_SDK Free Purchase")
        LogUtil.d("PayParam serverId:${payParam.serverId}")
        LogUtil.d("PayParam roleId:${payParam.roleid}")
        LogUtil.d("PayParam sdkUid:${payParam.sdkuid}")
        LogUtil.d("PayParam product:${payParam.product}")
        LogUtil.d("PayParam amount:${payParam.amount}")
        LogUtil.d("PayParam googleSku:${payParam.googleSku}")
        LogUtil.d("PayParam cpNotifyUrl:${payParam.cpNotifyUrl}")
        LogUtil.d("PayParam cText:${payParam.ctext}")

        // Same parameter check as googlePay, but unlike it, no checkout tracking is sent before
        // handing over to the controller.
        if (!payParam.checkParam()){
            activity.toastShort("payParam is null")
            return
        }
        val elveNixController = ElveNixController.getInstance(activity)
        elveNixController.checkElveNix(payParam)
    }
    fun trackEvent(activity: Activity,serverId: String,roleId: String,sdkUid:String,level:String,event:String) {
        LogUtil.d("ACME_6.0.5_SDK Track")
        // The same event string goes to both trackers: the launch monitor also gets the player
        // identifiers and level, while Adjust gets only the event.
        LaunchMonitor.getInstance(activity).track(serverId,roleId,sdkUid,level,event)
        AdjustTracker.getInstance(activity).trackEventByResource(event)
    }
    //FBActivity
    fun openFbActivity (activity: Activity,serverId: String,roleId :String,sdkUid:String,cText:String) {
        LogUtil.d("ACME_6.0.5_SDK FBActivity")
        LogUtil.d("serverId:$serverId,roleId:$roleId,sdkUid:$sdkUid,cText$cText")
        GiftDialog(activity,serverId,roleId,sdkUid,cText)
    }
    fun onDestroy(activity: Activity) {
        LogUtil.d("ACME_6.0.5_SDK onDestroy")
        // Cancels the shared network scope, so requests still running are stopped; init must run
        // again before billing is used, since the connection is ended next.
        cancelScope()
        GooglePay.getInstance(activity).endConnection()
    }
    fun registerPlayerInfo(
        activity: Activity,
        serverId: String,
        roleId: String,
        sdkUid: String,
    ) {
        LogUtil.d("ACME_6.0.5_SDK Reg PlayerInfo")
        RealNameManager.getInstance(activity).startVerification(serverId, roleId, sdkUid)
    }
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtil.d("ACME_6.0.5_SDK onActivityResult")
        FacebookManager.onActivityResult(requestCode, resultCode, data)
        // Both managers get every result; no requestCode filtering happens here.
        GoogleServiceManager.onActivityResult(requestCode, resultCode, data)
    }
}
