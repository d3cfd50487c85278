// Stand-in for Facebook's SDK login (com.facebook.login, not rebuilt): only the members that
// com.eyougame.gp.facebook.FacebookManager calls. No screen and no traffic: login completes at once,
// through the callback registered, for the account com.facebook.FacebookSdk holds (token
// "fbtoken-<id>"), or is cancelled when it holds none. logOut clears the current token.
package com.facebook.login

import android.app.Activity
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookSdk

class LoginResult(val accessToken: AccessToken)

class LoginManager private constructor() {
    private var callback: FacebookCallback<LoginResult>? = null

    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>?) {
        this.callback = callback
    }

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>?) {
        val account = FacebookSdk.account
        if (account == null) {
            callback?.onCancel()
            return
        }
        val accessToken = AccessToken(FacebookSdk.tokenFor(account.id), account.id)
        AccessToken.setCurrentAccessToken(accessToken)
        callback?.onSuccess(LoginResult(accessToken))
    }

    fun logOut() {
        AccessToken.setCurrentAccessToken(null)
    }

    companion object {
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance(): LoginManager = instance
    }
}
