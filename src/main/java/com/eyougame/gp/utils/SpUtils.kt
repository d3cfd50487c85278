package com.eyougame.gp.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The SDK's values kept in one SharedPreferences file. The type of a value follows the value
 * written, and on reading the type of the default; callers cast the result back.
 */
object SpUtils {
    private const val FILE_NAME = "gp_sdk_sp"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun putSpValue(context: Context, key: String, value: Any) {
        val editor = prefs(context).edit()
        when (value) {
            is String -> editor.putString(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        // Written at once: ExitDialog kills the process right after its write.
        editor.commit()
    }

    fun getSpValue(context: Context, key: String, defaultValue: Any): Any {
        val sp = prefs(context)
        return when (defaultValue) {
            is String -> sp.getString(key, defaultValue) ?: defaultValue
            is Boolean -> sp.getBoolean(key, defaultValue)
            is Int -> sp.getInt(key, defaultValue)
            is Long -> sp.getLong(key, defaultValue)
            is Float -> sp.getFloat(key, defaultValue)
            else -> sp.getString(key, defaultValue.toString()) ?: defaultValue
        }
    }
}
