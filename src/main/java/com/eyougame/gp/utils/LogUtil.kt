package com.eyougame.gp.utils

import android.util.Log

/**
 * The SDK's debug log, all under one tag.
 */
object LogUtil {
    private const val TAG = "GpSdk"

    @JvmStatic
    fun d(msg: String) {
        Log.d(TAG, msg)
    }
}
