/*
 * onSuccess carries no post id; errors arrive as the exception's text.
 */
package com.eyougame.gp.facebook

/**
 * Answer of [FacebookManager.shareFacebook].
 */
interface OnFacebookShareListener {
    fun onSuccess()
    fun onError(error: String)
    fun onCancel()
}
