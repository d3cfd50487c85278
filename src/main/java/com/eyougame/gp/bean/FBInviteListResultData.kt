package com.eyougame.gp.bean

/** The invite page: status "2" carries the list, "1" means no invite event. */
data class FBInviteListResultData(
    val status: String? = null,
    val code: String? = null,
    val msg: String? = null,
    val id: String? = null,
    val invitelang: String? = null,
    val maxinvitenum: String? = null,
    val invitenum: String? = null,
    val explain: String? = null,
    val data: MutableList<FBInviteItem> = mutableListOf(),
)

/** complete: "0" not reached, "1" reached. */
data class FBInviteItem(
    val targetlogo: String? = null,
    val targetnum: String? = null,
    val packcomtent: String? = null,
    val complete: String? = null,
)
