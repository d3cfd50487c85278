// Stand-in for the Adjust SDK (com.adjust.sdk, not rebuilt): only the members that
// com.beltaren.gp.application.GameApplication and app.analytics.AdjustTracker call. It sends no
// traffic anywhere and calls no listener back: it keeps the config it was set up with
// (Adjust.config), the events tracked (Adjust.events), the push token and whether an activity is
// resumed, for a run or a test to read. Its adid is made at onCreate.
package com.adjust.sdk

import android.content.Context
import android.net.Uri
import java.util.UUID

object Adjust {
    @JvmStatic
    var config: AdjustConfig? = null
        private set

    /** Every event tracked, oldest first. */
    @JvmField
    val events = mutableListOf<AdjustEvent>()

    @JvmStatic
    var pushToken: String? = null
        private set

    @JvmStatic
    var resumed = false
        private set

    private var adid: String? = null

    @JvmStatic
    fun onCreate(adjustConfig: AdjustConfig) {
        config = adjustConfig
        if (adid == null) adid = UUID.randomUUID().toString().replace("-", "")
    }

    @JvmStatic
    fun onResume() {
        resumed = true
    }

    @JvmStatic
    fun onPause() {
        resumed = false
    }

    @JvmStatic
    fun trackEvent(event: AdjustEvent) {
        events.add(event)
    }

    /** Null until onCreate. */
    @JvmStatic
    fun getAdid(): String? = adid

    @JvmStatic
    fun setPushToken(token: String, context: Context) {
        pushToken = token
    }
}

class AdjustConfig(val context: Context, val appToken: String, val environment: String) {
    var logLevel: LogLevel? = null
    var onAttributionChangedListener: OnAttributionChangedListener? = null
    var onEventTrackingSucceededListener: OnEventTrackingSucceededListener? = null
    var onEventTrackingFailedListener: OnEventTrackingFailedListener? = null
    var onSessionTrackingSucceededListener: OnSessionTrackingSucceededListener? = null
    var onSessionTrackingFailedListener: OnSessionTrackingFailedListener? = null
    var onDeeplinkResponseListener: OnDeeplinkResponseListener? = null
    var sendInBackground = false
}

data class AdjustEvent(val eventToken: String)

enum class LogLevel { VERBOSE }

class AdjustAttribution
class AdjustEventSuccess
class AdjustEventFailure
class AdjustSessionSuccess
class AdjustSessionFailure

interface OnAttributionChangedListener {
    fun onAttributionChanged(attribution: AdjustAttribution)
}

interface OnEventTrackingSucceededListener {
    fun onFinishedEventTrackingSucceeded(eventSuccessResponseData: AdjustEventSuccess)
}

interface OnEventTrackingFailedListener {
    fun onFinishedEventTrackingFailed(eventFailureResponseData: AdjustEventFailure)
}

interface OnSessionTrackingSucceededListener {
    fun onFinishedSessionTrackingSucceeded(sessionSuccessResponseData: AdjustSessionSuccess)
}

interface OnSessionTrackingFailedListener {
    fun onFinishedSessionTrackingFailed(sessionFailureResponseData: AdjustSessionFailure)
}

interface OnDeeplinkResponseListener {
    fun launchReceivedDeeplink(deeplink: Uri): Boolean
}
