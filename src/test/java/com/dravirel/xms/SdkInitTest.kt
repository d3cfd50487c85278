/*
 * Starts the game while the platform server answers with a forced upgrade. It then checks that
 * init installs SDKDelegate as the platform, tracks the Adjust event "evinit", writes the stored
 * login and upgrade flags, and that clicking Update opens a VIEW intent aimed at the Play Store
 * package.
 */
package com.dravirel.xms

import android.content.Intent
import com.adjust.sdk.Adjust
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.platform.PlatformServer

@RunWith(RobolectricTestRunner::class)
class SdkInitTest {

    @Test
    fun initSetsUpTheSdkAndOffersTheForcedUpgrade() {
        // Set before startGame so that the upgrade answer is already in place when init runs
        // during the start.
        PlatformServer.upgrade = "forced"
        val game = startGame()

        assertTrue(game.platform is SDKDelegate)
        assertTrue(Adjust.events.any { it.eventToken == "evinit" })
        assertEquals("0", stored("isChangeAccount"))
        assertEquals("1", stored("eyou_is_bound"))
        assertEquals("1", stored("isUpgrade"))
        game.command("click Update")
        val market = game.started.last()
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals("com.android.vending", market.`package`)
    }
}
