/*
 * Tests the ElveNix offer in three cases: a paid purchase that the server verifies and then
 * refunds, an offer the server marks as not purchasable, and an offer without a store SKU.
 */
package com.dravirel.xms

import com.android.billingclient.api.BillingClient
import com.eyougame.gamesdklib.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.platform.PlatformServer

/**
 * Builds the engine's ElveNix call with its JSON order fields; sku defaults to a fixed store
 * product id.
 */
private fun elveNix(role: String, sku: String = "com.game.ynrz.22") = "call ElveNix " + JSONObject(
    mapOf("serverId" to "1", "roleid" to role, "product" to "Gems", "amount" to "220.0", "cpOrderId" to "E1",
        "googleSku" to sku)
)

@RunWith(RobolectricTestRunner::class)
class ElveNixTest {

    @Test
    fun freePurchaseIsBoughtThenRefunded() {
        val game = startGame()
        game.logInAsPayer()
        game.command(elveNix("r1"))
        assertTrue(game.find("tv_pay").isShown)

        // With BillingClient.paid set, tapping pay completes the purchase.
        BillingClient.paid = true
        game.command("click tv_pay")
        // Exactly one order reaches the server, and it is marked verified.
        assertTrue(PlatformServer.orders.values.single().verified)
        assertTrue(game.find("tv_refund").isShown)
        assertEquals("1", stored("refundStatus"))

        game.command("click tv_refund")
        game.find(game.activity.getString(R.string.get_refund))
        game.command("click " + game.activity.getString(R.string.confirm_text))
        game.find(game.activity.getString(R.string.refund_success_text))
        assertEquals("2", PlatformServer.elveNix["r1"]!!.refundStatus)
        // The refund shows as "2" on the server and in the stored refundStatus, with
        // giftPackStatus at "0".
        assertEquals(listOf("2", "0"), listOf(stored("refundStatus"), stored("giftPackStatus")))
    }

    @Test
    fun expiredOffersAndServerErrorsShowTheirDialogs() {
        PlatformServer.elveNixPurchasable = "0"
        startGame().run { logInAsPayer(); command(elveNix("r2")) }
        // the engine's activity made anew: the dialog shows on it
        val game = startGame()
        game.logInAsPayer()
        game.command(elveNix("r2"))
        game.find(game.activity.getString(R.string.activity_expired))
        // The expired-offer dialog belongs to the newest activity, not to the one from the first
        // game.
        assertSame(game.activity, game.dialogActivity())
        game.command("click " + game.activity.getString(R.string.confirm_text))

        game.command(elveNix("r3", sku = ""))
        game.find("sku missing")
    }
}
