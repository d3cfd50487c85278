/*
 * Follows OtherPayRequest to the web top-up activity. Its intent carries the role, server and uid,
 * and its WebView loads the pay page for the game id. Back steps through the page history, and the
 * close icon finishes the activity.
 */
package com.dravirel.xms

import android.webkit.WebView
import com.beltaren.gp.googlepay.ui.MorePayActivity
import com.eyougame.gamesdklib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MorePayTest {

    @Test
    fun webTopUpLoadsThePayPageWalksBackAndCloses() {
        val game = startGame()
        val uid = game.logInAsPayer()
        // The role and server submitted here are the values that the top-up intent carries.
        game.command("""call SubmitExtendData {"type":"103","role_id":"r1","real_server":"s1"}""")
        game.command("call OtherPayRequest")

        val page = game.activity as MorePayActivity
        assertEquals(listOf("r1", "s1", uid), listOf("roleId", "serverId", "sdkUid").map { page.intent.getStringExtra(it) })
        val web = shadowOf(page.findViewById<WebView>(R.id.web))
        assertEquals("https://www.pay.example/nap/" + page.getString(R.string.game_id), web.lastLoadedUrl)

        // the page's history: the pay page, then a link followed in it
        web.pushEntryToHistory(web.lastLoadedUrl)
        web.pushEntryToHistory("https://www.pay.example/nap/card")
        // With two history entries, back goes back in the WebView once and leaves the activity
        // open.
        game.command("back")
        assertEquals(1, web.goBackInvocations)
        assertFalse(page.isFinishing)
        game.command("click iv_close")
        assertTrue(page.isFinishing)
    }
}
