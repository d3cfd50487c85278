package com.eyougame.gp.utils

import android.util.Patterns
import java.net.URLEncoder

object StringUtils {

    fun isNullOrEmpty(s: String?): Boolean = s == null || s.trim().isEmpty()

    fun isEmail(s: String?): Boolean = s != null && Patterns.EMAIL_ADDRESS.matcher(s).matches()

    /** True when the text is made of digits only. */
    fun isNumber(s: String?): Boolean = s != null && s.matches(Regex("\\d+"))

    /**
     * The "order_info" value of the order requests: the pairs as key=value joined with "&", each
     * key and value URL-encoded (UTF-8), the whole string then encrypted with [AESEncode].
     */
    fun spliceParam(map: Map<String, String?>): String {
        val joined = map.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value ?: "", "UTF-8")
        }
        return AESEncode().encrypt(joined)
    }

    /**
     * The pay account region of a store currency code: an ISO 4217 code begins with the ISO 3166
     * code of its country, e.g. "VND" -> "VN", "TWD" -> "TW", "USD" -> "US".
     */
    fun getCurrencyCode(code: String): String = code.trim().uppercase().take(2)
}
