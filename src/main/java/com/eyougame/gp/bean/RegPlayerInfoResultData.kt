/*
 * Answer of ViRepository.regPlayerInfo; fields missing from the JSON stay null.
 */
package com.eyougame.gp.bean

data class RegPlayerInfoResultData(
    val status: String? = null,
    val code: String? = null,
    val message: String? = null,
)
