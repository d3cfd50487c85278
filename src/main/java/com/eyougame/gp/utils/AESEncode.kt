package com.eyougame.gp.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * The SDK's AES (AES/ECB/PKCS5Padding, fixed 16-byte key, Base64 text without line breaks). The
 * platform server holds the same key.
 */
class AESEncode {
    private val key = SecretKeySpec("Gp5dkAesKey#2024".toByteArray(Charsets.UTF_8), "AES")

    fun encrypt(s: String): String {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return Base64.encodeToString(cipher.doFinal(s.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    /** An empty text (nothing saved yet) decrypts to "". */
    fun decrypt(s: String): String {
        if (s.isEmpty()) return ""
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key)
        return String(cipher.doFinal(Base64.decode(s, Base64.NO_WRAP)), Charsets.UTF_8)
    }

    private companion object {
        const val TRANSFORMATION = "AES/ECB/PKCS5Padding"
    }
}
