/*
 * Computes an HMAC-SHA256 of raw bytes under a UTF-8 string key and returns the MAC as one line of
 * unpadded Base64.
 */
package com.fenvorio.fraudsdk.helpers

import androidx.annotation.Keep
import errors.ExceptionFormatter
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

@Keep
class Encrypt() {

    companion object {
        @JvmStatic
        fun createHmacSha256(data: ByteArray, key: String): String {
            try {
                val sha256HMAC = Mac.getInstance("HmacSHA256")
                val secretKey = SecretKeySpec(key.toByteArray(charset = Charsets.UTF_8), "HmacSHA256")
                sha256HMAC.init(secretKey)
                val signedData = sha256HMAC.doFinal(data)
                // NO_PADDING drops the trailing '=', so the 32-byte MAC becomes 43 characters
                // instead of 44. NO_WRAP keeps the result free of line breaks.
                return android.util.Base64.encodeToString(signedData, android.util.Base64.NO_WRAP or android.util.Base64.NO_PADDING)
            } catch (ex: Exception) {
                // Any failure is rethrown as a plain Exception built from ExceptionFormatter's
                // text, so callers lose the original exception type.
                throw Exception(ExceptionFormatter.format(ex))
            }
        }
    }
}
