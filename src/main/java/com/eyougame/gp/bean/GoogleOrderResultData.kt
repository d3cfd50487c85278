package com.eyougame.gp.bean

/** The order created for a Google purchase. */
data class GoogleOrderResultData(
    val status: String? = null,
    val code: String? = null,
    val message: String? = null,
    val data: Data = Data(),
) {
    data class Data(
        val eyOrderId: String? = null,
        val sku: String? = null,
        val amount: String? = null,
    )
}
