package com.eyougame.gp.bean

/** Facebook login answer: status "2" carries the uid. */
data class FBLoginResultData(
    val status: String? = null,
    val uid: String? = null,
    val msg: String? = null,
)
