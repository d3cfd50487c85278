/*
 * Logs in with Google, then calls LoginRequest again and logs in with Facebook, so that both
 * sessions are open at once. It then calls LoginOut and checks that both are closed and that
 * isChangeAccount is stored as "1". Finally it checks that the next LoginRequest leaves
 * cb_auto_login checked and sends nothing to the engine.
 */
package com.dravirel.xms

import android.widget.CheckBox
import com.facebook.AccessToken
import com.google.android.gms.auth.api.signin.GoogleSignIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignOutTest {

    @Test
    fun signOutEndsBothSessionsAndTheNextLoginWaitsForTheUser() {
        val game = startGame()
        game.command("call LoginRequest")
        game.command("click tv_google_login")
        game.command("call LoginRequest")
        game.command("click cb_auto_login")
        game.command("click tv_fb_login")
        assertNotNull(GoogleSignIn.signedIn)
        assertNotNull(AccessToken.getCurrentAccessToken())
        // This size is compared again at the end: if the LoginRequest after sign-out logged in by
        // itself, the engine list would have grown.
        val heard = engine.size

        game.command("call LoginOut")
        assertNull(GoogleSignIn.signedIn)
        assertNull(AccessToken.getCurrentAccessToken())
        assertEquals("1", stored("isChangeAccount"))
        game.command("call LoginRequest")
        assertTrue((game.find("cb_auto_login") as CheckBox).isChecked)
        assertEquals(heard, engine.size)
    }
}
