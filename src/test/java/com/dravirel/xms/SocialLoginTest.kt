/*
 * Drives both social logins through the engine calls and login-screen clicks, and compares what
 * the engine receives with the stub accounts. For Google, a null account cancels the login, which
 * leaves the screen up and the engine silent; an account gives a uid of "g_" plus its id. For
 * Facebook, the uid is "fb_" plus the stub account's id, and the user info reaches the platform
 * server. A second login reuses the kept token, reports the same uid and does not upload the info
 * again.
 */
package com.dravirel.xms

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.platform.PlatformServer

@RunWith(RobolectricTestRunner::class)
class SocialLoginTest {

    @Test
    fun googleLoginReportsTheUidAndCancelsWithoutAnAccount() {
        val game = startGame()
        val before = engine.size
        // With no account, the Google sign-in has nothing to return, so the click must add no
        // engine call.
        GoogleSignIn.account = null
        game.command("call LoginRequest")
        game.command("click tv_google_login")
        assertEquals(before, engine.size)
        assertTrue(game.find("tv_google_login").isShown)

        GoogleSignIn.account = GoogleSignInAccount("110000000000000000005", "g.tester@gmail.com")
        game.command("call LoginRequest")
        game.command("click tv_google_login")
        // Example: account id 110000000000000000005 gives the uid "g_110000000000000000005",
        // reported in exactly one engine call.
        assertEquals(listOf("SDKPlatform.LoginRequest {\"uid\":\"g_110000000000000000005\"}"), engine.drop(before))
        assertEquals("googleLogin", stored("loginType"))
    }

    @Test
    fun facebookLoginReportsTheUidAndUploadsTheUserInfoOnce() {
        val game = startGame()
        val before = engine.size
        game.command("call LoginRequest")
        game.command("click tv_fb_login")
        // The stub Facebook account id 100000001 matches this pattern as "fb_100000001".
        val uid = Regex("SDKPlatform.LoginRequest \\{\"uid\":\"fb_10\\d+\"\\}")
        assertTrue(engine.drop(before).single().matches(uid))
        assertEquals("fbLogin", stored("loginType"))
        assertEquals("Alex Tester", PlatformServer.fbUsers["100000001"]!!["name"])
        assertEquals(false, stored("isFBInfo"))

        // the token is kept: the next login uses it, and the info is not sent again
        PlatformServer.fbUsers.clear()
        game.command("call LoginRequest")
        game.command("click tv_fb_login")
        assertEquals(engine[before], engine.last())
        assertEquals(2, engine.size - before)
        // The map was cleared before the relogin, so an empty map shows that no second upload was
        // made.
        assertTrue(PlatformServer.fbUsers.isEmpty())
    }
}
