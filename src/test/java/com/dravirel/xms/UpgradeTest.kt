/*
 * Starts the game with no upgrade and checks that no dialog and no isUpgrade flag appear. It then
 * switches the server to an optional upgrade and reruns SDKInit, which stores "0" and offers a
 * prompt that Later dismisses. Finally it shows that a newly started activity gets the prompt
 * again.
 */
package com.dravirel.xms

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.platform.PlatformServer

@RunWith(RobolectricTestRunner::class)
class UpgradeTest {

    @Test
    fun noUpgradeShowsNothingAndTheOptionalOneCanBePutOff() {
        PlatformServer.upgrade = "none"
        val game = startGame()
        assertNull(game.dialog())
        assertNull(stored("isUpgrade"))

        PlatformServer.upgrade = "optional"
        // Rerunning init makes the game ask the server again, so the new "optional" answer is
        // picked up without a restart.
        game.command("call SDKInit")
        assertEquals("0", stored("isUpgrade"))
        game.command("click Later")
        assertNull(game.dialog())

        // the engine's activity made anew asks again, and the prompt shows on it
        val next = startGame()
        // Choosing Later does not stop the prompt: it is shown again, on the new activity.
        assertSame(next.activity, next.dialogActivity())
    }
}
