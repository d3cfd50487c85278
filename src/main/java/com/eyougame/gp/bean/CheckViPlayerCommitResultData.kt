package com.eyougame.gp.bean

/** commitStatus "0": the role has not submitted its real-name info. */
data class CheckViPlayerCommitResultData(
    val status: String? = null,
    val code: String? = null,
    val data: Data = Data(),
) {
    data class Data(
        val commitStatus: String? = null,
    )
}
