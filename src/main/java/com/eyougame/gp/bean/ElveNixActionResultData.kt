/*
 * Answer of ViRepository.getElveNixAction; fields missing from the JSON stay null.
 */
package com.eyougame.gp.bean

data class ElveNixActionResultData(
    val status: String? = null,
    val code: String? = null,
    val message: String? = null,
)
