/*
 * Logs in as a payer, then sends two EyouEventRecord calls for adjust_fastclick. It checks that
 * AppsFlyer gets both, with af_level taken from Level in the first and from count in the second.
 * The first also carries the server, role and customer ids. Adjust must track the token "evfast"
 * once per call.
 */
package com.dravirel.xms

import com.adjust.sdk.Adjust
import com.appsflyer.AppsFlyerLib
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackingTest {

    @Test
    fun gameEventsGoToAppsFlyerAndToAdjustByTheirResource() {
        val game = startGame()
        val uid = game.logInAsPayer()
        game.command("""call EyouEventRecord {"Serverid":"s1","Roleid":"r1","Level":"12","event":"adjust_fastclick"}""")
        game.command("""call EyouEventRecord {"Serverid":"s1","Roleid":"r1","count":"3","event":"adjust_fastclick"}""")

        val sent = AppsFlyerLib.events.filter { it.name == "adjust_fastclick" }
        // The second call has no Level, so its count of "3" fills af_level.
        assertEquals(listOf("12", "3"), sent.map { it.values["af_level"] })
        assertEquals(mapOf("server_id" to "s1", "role_id" to "r1", "af_customer_user_id" to uid, "af_level" to "12"),
            sent.first().values)
        assertEquals(2, Adjust.events.count { it.eventToken == "evfast" })
    }
}
