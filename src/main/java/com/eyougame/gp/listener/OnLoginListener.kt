/*
 * Login outcome: the sdkuid on success, a message on failure.
 */
package com.eyougame.gp.listener

interface OnLoginListener {
    fun onLoginSuccessful(sdkuid: String)

    fun onLoginFailed(msg: String)
}
