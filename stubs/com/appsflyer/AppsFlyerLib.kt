// Stand-in for the AppsFlyer SDK (com.appsflyer, not rebuilt): only the members that
// com.eyougame.gp.af.LaunchMonitor and the order and role requests call. It sends no traffic
// anywhere: it keeps the events it was given in AppsFlyerLib.events, and whether it was started in
// AppsFlyerLib.started, for a run or a test to read; this install's AppsFlyer id is made once.
package com.appsflyer

import android.content.Context
import kotlin.math.abs
import kotlin.random.Random

class AppsFlyerLib private constructor() {
    data class Event(val name: String, val values: Map<String, Any>)

    private val appsFlyerUid = "${System.currentTimeMillis()}-${abs(Random.nextLong())}"

    fun start(context: Context, devKey: String?) {
        started = true
    }

    fun logEvent(context: Context, eventName: String, eventValues: Map<String, Any>?) {
        events.add(Event(eventName, eventValues.orEmpty()))
    }

    fun getAppsFlyerUID(context: Context): String = appsFlyerUid

    companion object {
        private val instance = AppsFlyerLib()

        /** Every event logged, oldest first. */
        @JvmField
        val events = mutableListOf<Event>()

        @JvmField
        var started = false

        @JvmStatic
        fun getInstance(): AppsFlyerLib = instance
    }
}
