package com.eyougame.gp.bean

/** The like page: status "2" carries the list, "0" an error code and msg. */
data class FBLikeListResultData(
    val status: String? = null,
    val code: String? = null,
    val msg: String? = null,
    val explain: String? = null,
    val likelink: String? = null,
    val data: MutableList<FBLikeItem> = mutableListOf(),
)

/** complete: "0" not done, "1" done. */
data class FBLikeItem(
    val logo: String? = null,
    val title: String? = null,
    val content: String? = null,
    val complete: String? = null,
)
