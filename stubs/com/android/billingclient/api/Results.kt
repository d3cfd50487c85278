// Stand-in for Google Play billing (not rebuilt): the results and details that pay.google.GooglePay reads.
package com.android.billingclient.api

class BillingResult(val responseCode: Int, val debugMessage: String)

class AccountIdentifiers(val obfuscatedAccountId: String?, val obfuscatedProfileId: String?)

class Purchase(
    val products: List<String>,
    val accountIdentifiers: AccountIdentifiers?,
    val packageName: String,
    val purchaseToken: String
) {
    /**
     * The library reads this from the purchase's JSON. Here only acknowledgePurchase sets it.
     */
    var isAcknowledged = false
        internal set

    override fun toString() = "Purchase(products=$products, purchaseToken=$purchaseToken, isAcknowledged=$isAcknowledged)"
}

class SkuDetails(val sku: String, val type: String, val priceCurrencyCode: String)

class ProductDetails(
    val productId: String,
    val productType: String,
    val oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails?
) {
    class OneTimePurchaseOfferDetails(val priceCurrencyCode: String)
}
