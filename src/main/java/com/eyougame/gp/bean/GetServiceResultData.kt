package com.eyougame.gp.bean

/** Active info of a role: the feature flags, each "1" or "0". */
data class GetServiceResultData(
    val status: String? = null,
    val msg: String? = null,
    val share: String? = null,
    val invite: String? = null,
    val like: String? = null,
    val rate_flag: String? = null,
    val payment_flag: String? = null,
    val fb_flag: String? = null,
    val show_bbs: String? = null,
    val fb_group_flag: String? = null,
    val INFO_COMMIT: String? = null,
    val IS_FORMAL: String? = null,
    val INFO_FLAG: String? = null,
)
