/*
 * Tests the registration dialog reached from the login dialog's iv_reg. Quick register fills in a
 * generated username and password and saves a screenshot of them to the media store. tv_register
 * then creates the account and reports its uid to the engine. A second test feeds six refused
 * inputs and checks that none of them creates an account or reaches the engine.
 */
package com.dravirel.xms

import android.provider.MediaStore
import android.widget.EditText
import com.eyougame.gp.utils.lastClickTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.platform.PlatformServer

@RunWith(RobolectricTestRunner::class)
class RegisterTest {

    private fun openRegister(): Driver = startGame().apply {
        command("call LoginRequest")
        command("click iv_reg")
    }

    private fun Driver.text(id: String) = (find(id) as EditText).text.toString()

    @Test
    fun quickRegisterSavesTheFormAndRegisterReportsTheUid() {
        val game = openRegister()

        game.command("click tv_quick_register")
        game.command("click Save screenshot")
        val user = game.text("et_username")
        // Quick register generates a ten-digit username and a six-digit password.
        assertTrue(user.matches(Regex("\\d{10}")))
        assertTrue(game.text("et_pwd").matches(Regex("\\d{6}")))
        val saved = shadowOf(RuntimeEnvironment.getApplication().contentResolver).insertStatements
        // Saving the screenshot inserts exactly one row into external images.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.single().uri)

        game.command("click tv_register")
        // The uid comes from the account the stub server created for the generated username.
        val uid = PlatformServer.users.getValue(user).uid
        assertEquals("SDKPlatform.LoginRequest {\"uid\":\"$uid\"}", engine.lastOrNull())
        assertEquals("Registration successful.", lastToast())
        assertEquals(user, stored("username"))
    }

    @Test
    fun eachRefusalGivesItsText() {
        PlatformServer.users["taken"] = PlatformServer.User("taken", "secret1", "used@x.io", "9")
        val game = openRegister()
        val reported = engine.size
        val cases = listOf(
            Triple("", "secret1", "") to "Please enter your username and password.",
            Triple("ab", "secret1", "") to "The username is not valid.",
            Triple("newuser", "123", "") to "The password is not valid.",
            Triple("newuser", "secret1", "bad@") to "The email address is not valid.",
            Triple("taken", "secret1", "") to "This username already exists.",
            Triple("newuser", "secret1", "used@x.io") to "This email is already in use.",
        )
        for ((input, text) in cases) {
            game.command("type et_username ${input.first}")
            game.command("type et_pwd ${input.second}")
            game.command("type et_email ${input.third}")
            // Zeroing the click time lets each case's click through the repeat guard.
            game.find("tv_register").lastClickTime = 0
            game.command("click tv_register")
            assertEquals(input.toString(), text, lastToast())
        }
        assertEquals(reported, engine.size)
        // Every case using newuser fails, the last one only because the email is in use, and that
        // account is never created.
        assertTrue("newuser" !in PlatformServer.users)
    }
}
