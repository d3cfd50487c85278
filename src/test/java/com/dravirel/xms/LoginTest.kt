/*
 * Exercises the account login dialog opened by the engine's LoginRequest. It covers input checks,
 * wrong and right passwords, what ends up in the SDK's stored values, and auto-login. A second
 * test follows the back key and the close icon to the exit dialogs. Each Thread.sleep(850) keeps
 * the next login click past the button's 800 ms repeat guard.
 */
package com.dravirel.xms

import android.os.Process
import android.widget.EditText
import com.eyougame.gp.utils.AESEncode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowProcess
import stub.platform.PlatformServer

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private fun Driver.text(name: String) = (find(name) as EditText).text.toString()

    @Test
    fun accountLoginReportsTheUidAndIsRememberedForTheNextLogin() {
        PlatformServer.users["alice"] = PlatformServer.User("alice", "secret1", "", "100007")
        val game = startGame()
        val before = engine.size
        game.command("call LoginRequest")
        game.command("click btn_login")
        assertEquals("Please enter your username and password.", lastToast())

        game.command("type et_username alice")
        game.command("type et_pwd secret2")
        Thread.sleep(850)
        game.command("click btn_login")
        assertEquals("Wrong password.", lastToast())
        // A refused login sends nothing to the engine.
        assertEquals(before, engine.size)

        game.command("type et_pwd secret1")
        Thread.sleep(850)
        game.command("click btn_login")
        assertEquals(listOf("SDKPlatform.LoginRequest {\"uid\":\"100007\"}"), engine.drop(before))
        assertEquals("alice", stored("username"))
        // The password is stored encrypted; decrypting it with AESEncode gives back the typed
        // text.
        assertEquals("secret1", AESEncode().decrypt(stored("password") as String))
        assertEquals("eyouLogin", stored("loginType"))
        assertEquals("100007", stored("userId"))

        // remember-password fills the next dialog; with auto-login ticked, the one after logs in by itself
        game.command("call LoginRequest")
        assertEquals("alice", game.text("et_username"))
        assertEquals("secret1", game.text("et_pwd"))
        game.command("click cb_auto_login")
        game.command("call LoginRequest")
        // With auto-login ticked, the next LoginRequest logs in without a click, which makes the
        // second identical report.
        assertEquals(2, engine.drop(before).count { it == "SDKPlatform.LoginRequest {\"uid\":\"100007\"}" })
    }

    @Test
    fun backAsksBeforeLeavingAndTheCloseIconOffersTheExitDialog() {
        val game = startGame()
        game.command("call LoginRequest")
        val login = game.dialog()!!
        game.command("back")
        val prompt = game.find("Do you want to exit the game?")
        assertTrue(prompt.isShown)
        game.command("click Cancel")
        assertFalse(prompt.isShown)
        // Cancel closes only the prompt, and the login dialog stays open.
        assertTrue(login.isShowing)

        game.command("call LoginRequest")
        game.command("back")
        game.command("click Exit")
        // Choosing Exit kills the app's own process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))

        game.command("call LoginRequest")
        game.command("click iv_close")
        // The close icon leads to the exit dialog, found here by its negative button.
        assertTrue(game.find("tv_neg").isShown)
    }
}
