/*
 * Answer of ViRepository.forgetPwd; fields missing from the JSON stay null.
 */
package com.eyougame.gp.bean

data class EyouForgetPwdResultData(
    val status: String? = null,
    val code: String? = null,
)
