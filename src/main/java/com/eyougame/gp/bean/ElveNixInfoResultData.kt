package com.eyougame.gp.bean

/** The free-purchase offer of a role and where its purchase, refund and gift pack stand. */
data class ElveNixInfoResultData(
    val status: String? = null,
    val code: String? = null,
    val message: String? = null,
    val data: Data = Data(),
) {
    data class Data(
        val bannerUrl: String? = null,
        val isPurchasable: String? = null,
        val purchaseStatus: String? = null,
        val refundStatus: String? = null,
        val giftPackStatus: String? = null,
        val googleOrderId: String? = null,
    )
}
