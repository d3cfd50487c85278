package com.eyougame.gp.bean

/** Verification of a Google purchase: status "1" with code "100", or the refusal code. */
data class GoogleCallbackResultData(
    val status: String? = null,
    val code: String? = null,
)
