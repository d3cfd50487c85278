package app.auth

import android.app.Activity
import app.callback.AuthCallback
import org.json.JSONObject

interface AuthHandler {
    fun authorize(activity: Activity, callback: AuthCallback)
    fun authorizeWith(activity: Activity, key: String, value: String, callback: AuthCallback)
    /**
     * Only share takes no AuthCallback; every other method here receives one.
     */
    fun share(activity: Activity, params: JSONObject)
    fun cancel(activity: Activity, callback: AuthCallback)
}
