/*
 * Walks through the gift pages that FacebookAction opens once a player has logged in and a role
 * has been submitted. A ViewPager holds the like, share and invite pages, and tapping a tab moves
 * it. For each action the test checks the started intent, the texts and the records that
 * PlatformServer keeps.
 */
package com.dravirel.xms

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.beltaren.gp.fbactivity.ui.GiftInviteView
import com.beltaren.gp.fbactivity.ui.GiftShareView
import com.eyougame.gamesdklib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.platform.PlatformServer

@RunWith(RobolectricTestRunner::class)
class GiftTest {

    @Test
    fun giftPagesLikeShareAndInvite() {
        val game = startGame()
        game.command("call LoginRequest")
        game.command("click tv_google_login")
        // The role submitted here, r1, is the key under which the share and invite records are
        // checked later.
        game.command("""call SubmitExtendData {"type":"103","role_id":"r1","real_server":"s1"}""")
        game.command("call FacebookAction")
        val pager = game.find("vp_gift") as ViewPager
        // Finds a page by its view class rather than by child index, then finds a view inside that
        // page by resource id.
        fun <T : View> page(cls: Class<*>, id: Int): T =
            (0 until pager.childCount).map { pager.getChildAt(it) }.first { cls.isInstance(it) }.findViewById(id)
        game.find("Like our page")

        game.command("click tv_like")
        assertEquals(Intent.ACTION_VIEW, game.started.last().action)
        assertEquals("http://127.0.0.1:18931/fb/page", game.started.last().dataString)
        game.command("click tv_explain")
        assertEquals("Like our page to earn packs.", (game.find("tv_explain") as TextView).text)
        game.command("click iv_gift_cancel")
        // Dismissing the explanation leaves the same pager instance in place, not a rebuilt one.
        assertTrue(game.find("vp_gift") === pager)

        game.command("click share_rl")
        assertEquals(1, pager.currentItem)
        page<Button>(GiftShareView::class.java, R.id.btn_share_gift).performClick()
        // The button is clicked directly, so settle runs the queued work before the server record
        // is read.
        game.settle()
        assertTrue("r1" in PlatformServer.sharePackRoles)
        assertEquals("Gift sent", page<Button>(GiftShareView::class.java, R.id.btn_share_gift).text)

        game.command("click invite_rl")
        assertEquals(2, pager.currentItem)
        page<RecyclerView>(GiftInviteView::class.java, R.id.rv_invite).getChildAt(0).performClick()
        game.settle()
        // Clicking the first invite row invites two friends, and the counter shows this as 2 of
        // 10.
        assertEquals(setOf("100000002", "100000003"), PlatformServer.invitedFriends["r1"])
        assertEquals("Invited (2/10) friends", page<TextView>(GiftInviteView::class.java, R.id.tv_invite_friends).text)
    }
}
