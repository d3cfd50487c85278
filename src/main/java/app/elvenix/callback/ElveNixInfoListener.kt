/*
 * Outcomes of an info query; the service calls at most one of these for each response.
 */
package app.elvenix.callback

interface ElveNixInfoListener {
    fun onNotPurchasable()
    fun onPurchaseAvailable(status: String, bannerUrl: String)
    fun onPurchaseActive(status: String, bannerUrl: String)
    fun onError(error: String)
}
