package com.eyougame.gp.bean

/** The answer to a code request: the mailed code stays with the server, which checks it at submit. */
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
