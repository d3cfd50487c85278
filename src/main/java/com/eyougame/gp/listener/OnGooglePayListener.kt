/*
 * Google purchase outcome: onSuccess or onFaile, neither carrying any details.
 */
package com.eyougame.gp.listener

interface OnGooglePayListener {
    fun onSuccess()

    fun onFaile()
}
