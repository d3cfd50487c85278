package com.eyougame.gp.bean

/** The share page: status "2" carries it, "1" means no share event. isend "1": the pack was sent. */
data class FBShareResultData(
    val status: String? = null,
    val code: String? = null,
    val msg: String? = null,
    val shareExplain: String? = null,
    val sharelink: String? = null,
    val isend: String? = null,
    val sharepic: String? = null,
)
