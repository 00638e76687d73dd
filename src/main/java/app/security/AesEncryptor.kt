/*
 * Encrypts a string with AES using a key derived from a secret string, and returns the ciphertext
 * as Base64 without padding or line breaks. encrypt first calls setKey, which stores the derived
 * key in companion-level state shared by every caller, and then initialises the cipher with that
 * key. Any exception is printed and the result is null.
 */
package app.security

import android.util.Base64
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Arrays
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class AesEncryptor {
    companion object {

        private var SecretKey: SecretKeySpec? = null
        private lateinit var key: ByteArray

        fun encrypt(strToEncrypt: String, secret: String): String? {
            try {
                setKey(secret)
                val cipher: Cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
                cipher.init(Cipher.ENCRYPT_MODE, SecretKey)
                return  Base64.encodeToString(cipher
                    .doFinal(strToEncrypt.toByteArray(Charset.forName("UTF-8")))
                    , Base64.NO_PADDING or Base64.NO_WRAP)
            } catch (e: Exception) {
                println("Error while encrypting: $e")
            }
            return null
        }

        fun setKey(myKey: String) {
            try {
                key = myKey.toByteArray(Charset.forName("UTF-8"))
                val sha: MessageDigest = MessageDigest.getInstance("SHA-1")
                key = sha.digest(key)
                // The 20-byte SHA-1 digest of the secret's UTF-8 bytes is cut to its first 16
                // bytes, which gives a 128-bit AES key.
                key = Arrays.copyOf(key, 16)
                SecretKey = SecretKeySpec(key, "AES")
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
