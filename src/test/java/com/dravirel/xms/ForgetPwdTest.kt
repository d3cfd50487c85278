/*
 * Drives the forgotten-password dialog through the Driver's text commands and checks the toast
 * that each submission leaves. openForgetPwd seeds an account for carol, opens the login dialog
 * and follows its forget link. Each test then types a username and an email and clicks
 * tv_forget_pwd, which on the forget dialog sends the request.
 */
package com.dravirel.xms

import com.eyougame.gp.utils.lastClickTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.platform.PlatformServer

@RunWith(RobolectricTestRunner::class)
class ForgetPwdTest {

    private fun openForgetPwd(): Driver = startGame().apply {
        PlatformServer.users["carol"] = PlatformServer.User("carol", "secret1", "carol@x.io", "7")
        command("call LoginRequest")
        command("click tv_forget_pwd")
    }

    @Test
    fun matchingAccountGetsTheMailAndClosingShowsLoginAgain() {
        val game = openForgetPwd()

        game.command("type et_username carol")
        game.command("type et_email carol@x.io")
        // On the forget dialog this id is the submit control; the click in openForgetPwd used the
        // same id as the link on the login dialog.
        game.command("click tv_forget_pwd")
        assertEquals("The email was sent. Please check your inbox.", lastToast())

        // Closing the forget dialog returns to the login dialog.
        game.command("click iv_close")
        assertTrue(game.find("btn_login").isShown)
    }

    @Test
    fun eachRefusalGivesItsText() {
        // dave has no email on file, so no address, however well formed, matches his account.
        PlatformServer.users["dave"] = PlatformServer.User("dave", "secret1", "", "8")
        val game = openForgetPwd()
        val notCorrect = "The username or email is not correct."
        val cases = listOf(
            ("" to "carol@x.io") to "Please enter your username",
            ("carol" to "") to "Please enter your email address.",
            ("carol" to "carol@") to "The email address is not valid.",
            ("nobody" to "carol@x.io") to notCorrect,
            ("dave" to "dave@x.io") to notCorrect,
            ("carol" to "other@x.io") to "The email could not be sent. Please try again later.",
        )
        for ((input, text) in cases) {
            game.command("type et_username ${input.first}")
            game.command("type et_email ${input.second}")
            // Zeroing the click time lets every pass of the loop click at once instead of having
            // the click dropped as a repeat.
            game.find("tv_forget_pwd").lastClickTime = 0
            game.command("click tv_forget_pwd")
            assertEquals(input.toString(), text, lastToast())
        }
    }
}
