/*
 * Produces Base64 SHA-256 digests of byte arrays and random 16-character alphanumeric strings.
 */
package app.security

import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlin.random.Random

class Hashing {
    companion object {
        private val ALGORITHM = "SHA-256"

        @Throws(Exception::class)
        fun hash(data: ByteArray): String? {
            try {
                val md = MessageDigest.getInstance(ALGORITHM)
                md.update(data)
                // A 32-byte digest encodes to 43 characters when padding and line breaks are left
                // out.
                return Base64.encodeToString(md.digest(), Base64.NO_PADDING or Base64.NO_WRAP)
            } catch (e: NoSuchAlgorithmException) {
                // A missing algorithm is rethrown wrapped in a plain Exception, which matches the
                // declared @Throws.
                throw Exception(e)
            }
        }

        fun generateRandomString(): String {
            // There are 62 symbols: lowercase letters, uppercase letters and digits. Each of the
            // 16 positions is drawn independently, so a symbol can repeat.
            val alphabet                     = ('a'..'z') + ('A'..'Z') + ('0'..'9')
            val symbols                      = ArrayList<Char>(16)
            var index: Int

            for (sym in 0..15) {
                index   = Random.nextInt(alphabet.size)
                symbols.add(alphabet[index])
            }

            return symbols.joinToString("")
        }
    }
}
