package com.eyougame.gp.facebook

/**
 * Answer of [FacebookManager.inviteFacebook]: the game request's id and the friends it went to.
 */
interface OnFacebookInviteListener {
    fun onSuccess(requestId: String?, requestRecipients: List<String>?)
    fun onError(error: String)
    fun onCancel()
}
