package com.dravirel.xms

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import com.beltaren.gp.permission.GamePermission
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.platform.PlatformServer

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

/** The activity that the dialog on top was built on. */
fun Driver.dialogActivity(): Activity? =
    generateSequence(dialog()?.context) { (it as? ContextWrapper)?.baseContext }.filterIsInstance<Activity>().firstOrNull()

/** A value the SDK stored. */
fun stored(key: String): Any? =
    RuntimeEnvironment.getApplication().getSharedPreferences("gp_sdk_sp", Context.MODE_PRIVATE).all[key]

/** Logs a player in through the login dialog, as the engine and the user do; gives the uid the engine got. */
fun Driver.logInAsPayer(): String {
    PlatformServer.users["payer"] = PlatformServer.User("payer", "secret1", "", "100777")
    command("call LoginRequest")
    command("type et_username payer")
    command("type et_pwd secret1")
    command("click btn_login")
    return JSONObject(engine.last { it.startsWith("SDKPlatform.LoginRequest") }.substringAfter(" ")).getString("uid")
}
