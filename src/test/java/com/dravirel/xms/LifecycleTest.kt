/*
 * Checks that the SDK's lifecycle hooks reach its partners. Activity results on the engine's
 * activity go to the Facebook callback stub, and LanbeVik.onDestroy drops pending work and ends
 * billing.
 */
package com.dravirel.xms

import android.app.Activity
import android.content.Intent
import app.lanbevik.LanbeVik
import com.eyougame.gamesdklib.R
import com.facebook.CallbackManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.platform.PlatformServer

@RunWith(RobolectricTestRunner::class)
class LifecycleTest {

    @Test
    fun theEngineActivitysResultsReachFacebook() {
        val game = startGame()
        // The request code reaches the callback manager unchanged.
        shadowOf(game.activity).callOnActivityResult(64206, Activity.RESULT_OK, Intent())

        assertEquals(listOf(64206), CallbackManager.Factory.received)
    }

    @Test
    fun onDestroyDropsRequestsInFlightAndEndsBilling() {
        PlatformServer.users["alice"] = PlatformServer.User("alice", "secret1", "alice@example.com", "100001")
        val game = startGame()
        game.command("call LoginRequest")
        game.command("type et_username alice")
        game.command("type et_pwd secret1")
        game.command("click btn_login")
        game.command("call LoginRequest")
        // This click is made directly and not settled, so the second login is still in flight when
        // onDestroy runs; the engine keeps only the first report.
        game.find("btn_login").performClick()

        LanbeVik.onDestroy(game.activity)
        game.settle()
        assertEquals(1, engine.size)
        game.command("""call PayRequest {"product_name":"Gems","real_server":"1","role_id":"r1","order_num":"A1","pay_money":2200,"appstore_product_id":"gems_220"}""")
        // Once billing has ended, a pay request fails with the Google pay error text followed by
        // -1.
        assertEquals(game.activity.getString(R.string.google_pay_error_text) + "-1", lastToast())
    }
}
