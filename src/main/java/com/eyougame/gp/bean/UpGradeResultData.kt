package com.eyougame.gp.bean

/** Upgrade check: switch "1" means a new version, isUpdate "1" that it is forced. */
data class UpGradeResultData(
    val status: String? = null,
    val code: String? = null,
    val switch: String? = null,
    val isUpdate: String? = null,
    val uprDesc: String? = null,
    val urlBuildid: String? = null,
    val isShowFloat: String? = null,
    val isShowContact: String? = null,
    val isLoginBtn: String? = null,
    val isShowInfo: String? = null,
)
