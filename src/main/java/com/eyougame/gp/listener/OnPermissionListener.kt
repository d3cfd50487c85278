/*
 * Permission outcome with no payload: onSuccess or onFail.
 */
package com.eyougame.gp.listener

interface OnPermissionListener {
    fun onSuccess()

    fun onFail()
}
