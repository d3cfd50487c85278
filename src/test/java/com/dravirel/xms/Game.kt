package com.dravirel.xms

import android.content.Context
import com.beltaren.gp.permission.GamePermission
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Starts the app with the media permissions already granted, so the game's activity runs at once. */
fun startGame(): Driver {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        GamePermission.READ_MEDIA_IMAGES, GamePermission.READ_MEDIA_VIDEO, GamePermission.READ_MEDIA_AUDIO
    )
    return Driver.start()
}

/** What the engine received, as "object.method data". */
val engine: List<String> get() = Common.EngineCallback.received

fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

/** A value the SDK stored. */
fun stored(key: String): Any? =
    RuntimeEnvironment.getApplication().getSharedPreferences("gp_sdk_sp", Context.MODE_PRIVATE).all[key]
