package com.eyougame.gp.facebook

/** The Facebook user's profile as the Graph gives it (/me?fields=id,name,first_name,last_name,email). */
data class FBUserInfo(
    val id: String? = null,
    val name: String? = null,
    val first_name: String? = null,
    val last_name: String? = null,
    val email: String? = null,
)
