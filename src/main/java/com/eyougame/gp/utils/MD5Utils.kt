package com.eyougame.gp.utils

import java.security.MessageDigest

object MD5Utils {
    /** Lower-case hex MD5 of the UTF-8 text. */
    fun md5Sign(s: String): String =
        MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
