package app.auth

import android.app.Activity
import app.callback.AuthCallback
import org.json.JSONObject

interface AuthHandler {
    fun fbLogin(activity: Activity, callback: AuthCallback)
    fun eyouLogin(activity: Activity, username: String, password: String, callback: AuthCallback)
    /**
     * Only uploadFBUserInfo takes no AuthCallback; every other method here receives one.
     */
    fun uploadFBUserInfo(activity: Activity, user: JSONObject)
    fun googleLogin(activity: Activity, callback: AuthCallback)
}
