/*
 * Checks that the flags the server returns for role data of type 103 decide the engine's IsShowFB
 * and SupportOtherPay answers. It also checks that a role already registered with a real name gets
 * no dialog.
 */
package com.dravirel.xms

import com.eyougame.gp.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stub.platform.PlatformServer

@RunWith(RobolectricTestRunner::class)
class ActiveInfoFlagsTest {

    @Test
    fun engineQueriesFollowTheRoleFlags() {
        val game = startGame()
        game.command("call LoginRequest")
        game.command("click tv_google_login")
        fun ask(name: String) = game.platform.CallIntFunc(name, "")
        // Before any role data is sent, the answer is 0.
        assertEquals(0, ask("IsShowFB"))

        // fb_flag, share, invite, like, payment_flag -> IsShowFB, SupportOtherPay
        for ((flags, answers) in listOf(
            "11111" to (1 to 1), "01111" to (0 to 1), "10000" to (2 to 0),
            "10010" to (1 to 0), "10101" to (1 to 1), "11000" to (1 to 0),
        )) {
            // Character i of the row sets the i-th key. For example, "10010" sets fb_flag and like
            // to "1" and the rest to "0", and expects IsShowFB 1 and SupportOtherPay 0.
            listOf("fb_flag", "share", "invite", "like", "payment_flag")
                .forEachIndexed { i, key -> PlatformServer.activeFlags[key] = flags[i].toString() }
            game.command("""call SubmitExtendData {"type":"103","role_id":"r1","real_server":"s1"}""")
            // The row's flags are the failure message, so a failure names its row.
            assertEquals(flags, answers, ask("IsShowFB") to ask("SupportOtherPay"))
        }
        assertNull(game.dialog())

        // A role that registered its real name is not asked again.
        PlatformServer.realNameRoles["r2"] = emptyMap()
        SpUtils.putSpValue(RuntimeEnvironment.getApplication(), "is_exit_info_commit", "1")
        game.command("""call SubmitExtendData {"type":"103","role_id":"r2","real_server":"s1"}""")
        assertEquals("1", stored("info_commit"))
        assertNull(game.dialog())
    }
}
