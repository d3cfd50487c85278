package com.eyougame.gp.bean

/** Register answer: status "1" with code "100" carries the new uid. */
data class EyouRegResultData(
    val status: String? = null,
    val code: String? = null,
    val uid: String? = null,
)
