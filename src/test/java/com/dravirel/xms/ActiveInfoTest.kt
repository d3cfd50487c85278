/*
 * Checks that role data of type 102 stores no flags and opens no dialog. Type 103 stores the
 * server flags and sets info_commit to "0", and with is_exit_info_commit left at "1" it opens the
 * real-name dialog with its id-card field.
 */
package com.dravirel.xms

import com.eyougame.gamesdklib.R
import com.eyougame.gp.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ActiveInfoTest {

    @Test
    fun roleDataStoresTheServerFlagsAndReopensAnUnfinishedRealName() {
        // An earlier session left at the real-name exit prompt.
        SpUtils.putSpValue(RuntimeEnvironment.getApplication(), "is_exit_info_commit", "1")
        val game = startGame()
        game.command("call LoginRequest")
        game.command("click tv_google_login")

        game.command("""call SubmitExtendData {"type":"102","role_id":"r1","real_server":"s1"}""")
        assertNull(stored("fbflag"))
        assertNull(game.dialog())

        // Only this type stores fbflag and paymentflag; after it, the engine's IsShowFB query
        // answers 1.
        game.command("""call SubmitExtendData {"type":"103","role_id":"r1","real_server":"s1"}""")
        assertEquals("1", stored("fbflag"))
        assertEquals("1", stored("paymentflag"))
        assertEquals("0", stored("info_commit"))
        assertEquals(1, game.platform.CallIntFunc("IsShowFB", ""))
        assertNotNull(game.dialog()?.findViewById(R.id.et_idcard))
    }
}
