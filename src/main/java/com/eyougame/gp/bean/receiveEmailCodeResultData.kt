package com.eyougame.gp.bean

/** The code that was mailed, for the client to compare with what the user types. */
data class receiveEmailCodeResultData(
    val status: String? = null,
    val code: String? = null,
    val message: String? = null,
    val data: Data = Data(),
) {
    data class Data(
        val code: String? = null,
    )
}
