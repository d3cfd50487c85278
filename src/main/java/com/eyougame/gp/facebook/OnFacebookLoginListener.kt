/*
 * Login outcome; onError gets the exception's text, and onCancel means the user left the login.
 */
package com.eyougame.gp.facebook

import com.facebook.login.LoginResult

/**
 * Answer of [FacebookManager.facebookLogin].
 */
interface OnFacebookLoginListener {
    fun onSuccess(result: LoginResult)
    fun onError(error: String)
    fun onCancel()
}
