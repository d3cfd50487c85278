/*
 * Covers two rules of the login dialog. One is the toast shown for each error code the server
 * returns. The other is the 800 ms guard that drops repeated clicks on the login button.
 */
package com.dravirel.xms

import com.eyougame.gp.utils.setLastClickTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.platform.PlatformServer

@RunWith(RobolectricTestRunner::class)
class LoginRulesTest {

    @Test
    fun eachLoginErrorCodeGivesItsText() {
        val game = startGame()
        val before = engine.size
        val texts = mapOf(
            "101" to "The username is not valid.", "102" to "Program error. Please try again later.",
            "103" to "The password is not valid.", "104" to "Program error. Please try again later.",
            "201" to "This username is not registered.", "202" to "Wrong password.",
            "203" to "Network error. Please try again.", "999" to "999",
        )
        for ((code, text) in texts) {
            // Each pass reopens the dialog and forces one error code. An unknown code such as 999
            // is shown as the bare code, and no pass ever reports a login to the engine.
            PlatformServer.loginFault = code
            game.command("call LoginRequest")
            game.command("type et_username alice")
            game.command("type et_pwd secret1")
            game.command("click btn_login")
            assertEquals(code, text, lastToast())
        }
        // Cleared so the forced fault does not reach later logins.
        PlatformServer.loginFault = null
        assertEquals(before, engine.size)
    }

    @Test
    fun loginClicksWithin800msOfTheLastAcceptedOneAreDropped() {
        // Cleared here as well, so this test does not depend on a fault left set elsewhere.
        PlatformServer.loginFault = null
        PlatformServer.users["bob"] = PlatformServer.User("bob", "secret1", "", "100008")
        val game = startGame()
        val before = engine.size
        game.command("call LoginRequest")
        game.command("type et_username bob")
        game.command("type et_pwd secret1")
        val button = game.find("btn_login")
        // A last click time of now puts the next click inside the window, so the click is dropped.
        button.setLastClickTime(System.currentTimeMillis())
        button.performClick()
        game.settle()
        assertEquals(before, engine.size)
        // A time 801 ms back is just past the 800 ms window, so this click is accepted and
        // reported once.
        button.setLastClickTime(System.currentTimeMillis() - 801)
        button.performClick()
        game.settle()
        assertEquals(before + 1, engine.size)
    }
}
