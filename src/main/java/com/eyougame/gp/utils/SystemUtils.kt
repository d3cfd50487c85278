package com.eyougame.gp.utils

import android.content.Context
import android.content.pm.PackageManager

object SystemUtils {
    /** The application's manifest meta-data value for [key], "" when absent. */
    @Suppress("DEPRECATION")
    fun getDataInfo(context: Context, key: String): String {
        val info = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.get(key)?.toString() ?: ""
    }
}
