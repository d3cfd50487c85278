package com.eyougame.gp.af

import android.app.Activity
import com.appsflyer.AppsFlyerLib
import com.eyougame.gp.utils.LogUtil
import com.eyougame.gp.utils.SingletonHolder
import com.eyougame.gp.utils.SystemUtils

// AppsFlyer's own event parameter names
private const val CURRENCY = "af_currency"
private const val PRICE = "af_price"
private const val REVENUE = "af_revenue"
private const val LEVEL = "af_level"
private const val CUSTOMER_USER_ID = "af_customer_user_id"
private const val REGISTRATION_METHOD = "af_registration_method"

/**
 * AppsFlyer events for the SDK's steps: page shows, login, registration, payments and the game's own
 * events. The AppsFlyer dev key is the manifest meta-data "af_dev_key".
 */
class LaunchMonitor private constructor(private val activity: Activity) {
    /** The game's currency, given at init, for [payAfTrack]. */
    private var currencyCode = ""

    fun init(currencyCode: String) {
        this.currencyCode = currencyCode
        AppsFlyerLib.getInstance().start(activity, SystemUtils.getDataInfo(activity, "af_dev_key"))
    }

    fun track(event: String) {
        logEvent(event, emptyMap())
    }

    fun track(serverId: String, roleId: String, sdkUid: String, level: String, event: String) {
        logEvent(
            event,
            mapOf(
                "server_id" to serverId,
                "role_id" to roleId,
                CUSTOMER_USER_ID to sdkUid,
                LEVEL to level
            )
        )
    }

    /** A payment is about to start. */
    fun payPreTrack(currency: String, amount: String) {
        logEvent("af_initiated_checkout", mapOf(CURRENCY to currency, PRICE to amount))
    }

    /** A payment went through (its amount, not counted as revenue). */
    fun payTrack(currency: String, amount: String) {
        logEvent("pay_success", mapOf(CURRENCY to currency, PRICE to amount))
    }

    /** A payment reported as AppsFlyer revenue, in the currency given at init. */
    fun payAfTrack(amount: String) {
        logEvent("af_purchase", mapOf(CURRENCY to currencyCode, REVENUE to amount))
    }

    fun loginTrack(uid: String, loginType: String) {
        logEvent("af_login", mapOf(CUSTOMER_USER_ID to uid, "login_type" to loginType))
    }

    fun registrationTrack(uid: String, method: String) {
        logEvent(
            "af_complete_registration",
            mapOf(CUSTOMER_USER_ID to uid, REGISTRATION_METHOD to method)
        )
    }

    private fun logEvent(event: String, values: Map<String, Any>) {
        LogUtil.d("af event:$event values:$values")
        AppsFlyerLib.getInstance().logEvent(activity, event, values)
    }

    companion object : SingletonHolder<LaunchMonitor, Activity>(::LaunchMonitor)
}
