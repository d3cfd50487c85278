package com.eyougame.gp.utils

import android.content.Context
import android.provider.Settings
import java.util.UUID

object DeviceUtils {

    /** Settings.Secure.ANDROID_ID, "" when Android gives none. */
    fun getAndroidId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** The device id kept in the system settings (Settings.Secure.ANDROID_ID). */
    fun getSettingId(context: Context): String = getAndroidId(context)

    /**
     * The advertising id of this install. Without Google Play services it is a random UUID made
     * on first use and kept in the SDK's preferences.
     */
    fun getAdvertId(context: Context): String {
        var id = SpUtils.getSpValue(context, "advert_id", "") as String
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString()
            SpUtils.putSpValue(context, "advert_id", id)
        }
        return id
    }
}
