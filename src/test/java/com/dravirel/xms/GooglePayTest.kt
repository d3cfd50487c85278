/*
 * Tests the PayRequest path through the billing stub and the PlatformServer order records. Also
 * covers the product-id and amount rules behind that path and the switch to web top-up. payRequest
 * builds the engine command from the given money and product id. logInAsPayer has to run first so
 * that pay parameters exist. BillingClient.paid and BillingClient.owned steer the billing stub,
 * and the tests read orders, toasts and AppsFlyer events to see the result.
 */
package com.dravirel.xms

import com.android.billingclient.api.AccountIdentifiers
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.appsflyer.AppsFlyerLib
import com.beltaren.gp.googlepay.ui.MorePayActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.platform.PlatformServer

/**
 * pay_money is passed through unchanged; the order amount comes out as a tenth of it, so 2200
 * gives 220.0, 1999 gives 199.9 and 5 gives 0.5.
 */
private fun payRequest(money: Any, sku: String) = "call PayRequest " + JSONObject(
    mapOf("product_name" to "Gems", "real_server" to "1", "role_id" to "r1", "order_num" to "A1",
        "pay_money" to money, "appstore_product_id" to sku)
)

private const val SKU = "com.game.ynrz.22"

@RunWith(RobolectricTestRunner::class)
class GooglePayTest {

    @Test
    fun payRequestBuysThroughBillingAndTheServer() {
        val game = startGame()
        val uid = game.logInAsPayer()

        game.command(payRequest(2200, SKU))
        // Without a paid purchase, the order is still created on the server but stays unverified.
        val unpaid = PlatformServer.orders.values.single()
        assertEquals(listOf(uid, "r1", SKU, "220.0"), listOf(unpaid.uid, unpaid.roleId, unpaid.sku, unpaid.amount))
        assertFalse(unpaid.verified)
        assertNotEquals("Payment successful.", lastToast())

        BillingClient.paid = true
        // With payment allowed, the latest order is verified, the success toast shows, and the
        // purchase is consumed so the store holds nothing.
        game.command(payRequest(2200, SKU))
        assertTrue(PlatformServer.orders.values.last().verified)
        assertEquals("Payment successful.", lastToast())
        assertTrue(BillingClient.owned.isEmpty())
    }
}

@RunWith(RobolectricTestRunner::class)
class GooglePayRefusalTest {

    @Test
    fun refusedPurchasesAreConsumedWithTheFailureToast() {
        val game = startGame()
        val uid = game.logInAsPayer()
        BillingClient.paid = true
        game.command(payRequest(2200, SKU))
        val credited = PlatformServer.orders.values.single()
        assertTrue(credited.verified)

        // The store still holds the credited purchase (its consume was lost): the next pay verifies it again.
        BillingClient.owned += Purchase(listOf(SKU), AccountIdentifiers(credited.id, "VND$220.0"), "com.dravirel.xms", "kept")
        game.command(payRequest(2200, SKU))
        // Verifying an already credited purchase again is refused with this code, no new order is
        // added, and the purchase is still consumed.
        assertEquals("Payment failed:409", lastToast())
        assertEquals(1, PlatformServer.orders.size)
        assertTrue(BillingClient.owned.isEmpty())

        // With the uid blacklisted, a new order is recorded but left unverified, and the purchase
        // is consumed again.
        PlatformServer.blacklist += uid
        game.command(payRequest(2200, SKU))
        assertEquals("Payment failed:466", lastToast())
        assertFalse(PlatformServer.orders.values.last().verified)
        assertTrue(BillingClient.owned.isEmpty())
    }
}

@RunWith(RobolectricTestRunner::class)
class GooglePayRulesTest {

    @Test
    fun appstoreIdPrefersTheEnginesIdElseMatchesThePriceExactly() {
        // A non-blank id from the engine wins after trimming. A blank one falls back to the price,
        // so 22000 maps to the id ending 22 and 10000000 to the one ending 10000.
        assertEquals("sku.9", SDKDelegate.getAppstoreId("22000", " sku.9 "))
        assertEquals("com.game.ynrz.22", SDKDelegate.getAppstoreId("22000", " "))
        assertEquals("com.game.ynrz.10000", SDKDelegate.getAppstoreId("10000000", ""))
        // The price must match as written, so 22000.0, or a product id passed as the price, finds
        // nothing and yields an empty string.
        assertEquals("", SDKDelegate.getAppstoreId("22000.0", ""))
        assertEquals("", SDKDelegate.getAppstoreId("com.game.ynrz.22", ""))
    }

    @Test
    fun payRequestChecksItsParametersAndWorksOutTheAmount() {
        val game = startGame()
        fun checkouts() = AppsFlyerLib.events.filter { it.name == "af_initiated_checkout" }.map { it.values["af_price"] }

        game.command(payRequest(2200, SKU))
        // Before login there are no pay parameters, so the request stops before any checkout event
        // is logged.
        assertEquals("payParam is null", lastToast())
        assertEquals(emptyList<Any>(), checkouts())

        game.logInAsPayer()
        // Both refused product ids below still log a checkout event, so the id check comes after
        // that event; only the last call places an order.
        game.command(payRequest(2200, ""))
        assertEquals("sku不能为0或空", lastToast())
        game.command(payRequest(1999, "0"))
        assertEquals("sku不能为0或空", lastToast())
        game.command(payRequest(5, SKU))
        assertEquals(listOf("220.0", "199.9", "0.5"), checkouts())
        assertEquals("0.5", PlatformServer.orders.values.single().amount)
    }
}

@RunWith(RobolectricTestRunner::class)
class GooglePayWebTest {

    @Test
    fun ewebPayOpensTheWebTopUpInstead() {
        val app = RuntimeEnvironment.getApplication()
        // Setting the gamepay meta-data to eweb sends PayRequest to the web top-up activity, and
        // no order reaches the server.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
            .putString("gamepay", "eweb")
        val game = startGame()
        val uid = game.logInAsPayer()

        game.command(payRequest(2200, SKU))
        val page = game.started.last()
        assertEquals(MorePayActivity::class.java.name, page.component?.className)
        assertEquals(listOf("r1", "1", uid, "A1-xm_eyou_vn"),
            listOf("roleId", "serverId", "sdkUid", "cText").map { page.getStringExtra(it) })
        assertTrue(PlatformServer.orders.isEmpty())
    }
}
