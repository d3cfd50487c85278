package com.eyougame.gp.facebook

import org.json.JSONObject

/**
 * Answer of [FacebookManager.getUserInfo]: the signed-in user (id, name, first_name, last_name, email).
 */
interface OnFacebookUserInfoListener {
    fun onSuccess(user: JSONObject)
}
