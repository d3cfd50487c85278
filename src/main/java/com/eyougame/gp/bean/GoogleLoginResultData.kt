package com.eyougame.gp.bean

/** Google login answer: status "1" carries the uid. */
data class GoogleLoginResultData(
    val status: String? = null,
    val uid: String? = null,
    val msg: String? = null,
)
