/*
 * Checks the engine's direct queries: the int, bool and string answers, and the expansion file
 * path. It also checks the rating link into the Play Store app and the audio permission result
 * sent back to the engine after a deny and then a grant.
 */
package com.dravirel.xms

import android.Manifest
import android.content.Intent
import android.os.Environment
import com.eyougame.gamesdklib.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class EngineQueriesTest {

    @Test
    fun queriesAnswerTheEngine() {
        val game = startGame()
        val sdk = game.platform
        assertEquals(0, sdk.CallIntFunc("GetFacebookActionCount", ""))
        assertEquals(0, sdk.CallIntFunc("IsTWArea", ""))
        assertEquals(1, sdk.CallIntFunc("IsShowElveNix", ""))
        assertEquals(0, sdk.CallIntFunc("NoSuchQuery", ""))
        // Each query kind is answered on its own: IsShowElveNix is 1 as an int but false as a
        // bool. Unknown names give 0 or "".
        assertEquals(false, sdk.CallBoolFunc("IsShowElveNix", ""))
        assertEquals("", sdk.CallStringFunc("NoSuchQuery", ""))

        // Before login, SupportOtherPay answers 0.
        assertEquals(0, sdk.CallIntFunc("SupportOtherPay", ""))

        // no expansion file: the path for the installed versionCode (1); else the lowest one present
        val pkg = game.activity.packageName
        val dir = Environment.getExternalStorageDirectory().toString() + "/Android/obb/$pkg/"
        assertEquals(dir + "main.1.$pkg.obb", sdk.CallStringFunc("OBBPath", ""))
        File(dir).mkdirs()
        File(dir + "main.1.$pkg.obb").createNewFile()
        File(dir + "main.0.$pkg.obb").createNewFile()
        // With versions 0 and 1 both present, the lower one, 0, is returned.
        assertEquals(dir + "main.0.$pkg.obb", sdk.CallStringFunc("OBBPath", ""))
    }

    @Test
    fun rateAppOpensThePlayStorePage() {
        val game = startGame()
        game.command("call OpenGooglePay")

        val market = game.started.last()
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals("market://details?id=" + game.activity.packageName, market.dataString)
        assertEquals("com.android.vending", market.`package`)
    }

    @Test
    fun audioPermissionAnswersTheEngine() {
        val game = startGame()
        game.command("call RequestAudioPermission")
        // The permission request appears as a started intent that lists the asked names.
        val asked = game.started.last().getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")
        assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO), asked)

        game.command("deny")
        assertEquals("SDKPlatform.RequestAudioPermission 0", engine.last())
        // After a deny, tapping the resume text asks again, and granting then sends 1.
        game.command("click " + game.activity.getString(R.string.permission_resume_text))
        game.command("grant")
        assertEquals("SDKPlatform.RequestAudioPermission 1", engine.last())
    }
}
