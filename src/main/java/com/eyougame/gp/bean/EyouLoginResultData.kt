package com.eyougame.gp.bean

/** Account login answer: status "1" with code "100" carries the sdkuid. */
data class EyouLoginResultData(
    val status: String? = null,
    val code: String? = null,
    val sdkuid: String? = null,
    val msg: String? = null,
)
