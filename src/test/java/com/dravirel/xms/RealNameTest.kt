/*
 * Registers a real name end to end. The form is filled and the server mails a code. A wrong code
 * is refused and the mailed one is accepted, after which the stored flags and the server's role
 * list show the registration.
 */
package com.dravirel.xms

import app.lanbevik.LanbeVik
import com.eyougame.gamesdklib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.platform.PlatformServer

@RunWith(RobolectricTestRunner::class)
class RealNameTest {

    @Test
    fun playerRegistersTheirRealNameWithTheEmailedCode() {
        // The first call goes to an earlier activity, so the second call can check that its dialog
        // lands on the newest one.
        LanbeVik.registerPlayerInfo(startGame().activity, "s0", "r0", "100001")
        // the engine's activity made anew: the dialog shows on it
        val game = startGame()
        LanbeVik.registerPlayerInfo(game.activity, "s1", "r1", "100001")
        game.settle()
        assertSame(game.activity, game.dialogActivity())
        for (line in listOf("et_name Alex Tester", "et_phone 0912345678", "et_idcard 123456789",
            "et_birthday 31122005", "et_email alex@example.com", "et_live_city Hanoi",
            "et_idcard_handle_city Hanoi", "et_idcard_handle_date 01012015")) game.command("type $line")
        game.command("click cb_select")
        game.command("click positiveButton")
        assertEquals(game.activity.getString(R.string.check_email_code_title), lastToast())

        // the server checks the code
        game.command("type et_code 000000")
        game.command("click positiveButton")
        // A code other than the mailed one is refused.
        assertEquals("The verification code is wrong.", lastToast())
        Thread.sleep(850)
        // The code is read from the stub server's mailbox for the typed address.
        game.command("type et_code " + PlatformServer.emailCodes["alex@example.com"])
        game.command("click positiveButton")
        assertEquals(game.activity.getString(R.string.award_real_info_registration), lastToast())
        assertEquals("1", stored("info_commit"))
        // A completed registration stores is_exit_info_commit as 0, the opposite of the value the
        // leave path stores.
        assertEquals("0", stored("is_exit_info_commit"))
        assertTrue("r1" in PlatformServer.realNameRoles)
    }
}
