package com.eyougame.gp.google

/**
 * Answer of [GoogleServiceManager.getGoogleLoginInfo]: the Google account's id and email.
 */
interface OnGoogleLoginListener {
    fun onSuccess(accId: String, email: String)
    fun onError(error: String)
    fun onCancel()
}
