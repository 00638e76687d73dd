/*
 * Checks session-id persistence, hashing, random ids and AES encryption under Robolectric. The
 * store test adds a duplicate and the sentinel id, then reads the result through a second store on
 * the same application context. The other tests recompute the expected output with MessageDigest
 * and Cipher rather than comparing against fixed strings.
 */
package app

import android.util.Base64
import app.security.AesEncryptor
import app.security.Hashing
import app.security.SessionIdStore
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import session.SessionSentinel
import java.security.MessageDigest
import java.util.Arrays
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

@RunWith(RobolectricTestRunner::class)
class SecurityTest {
    @Test
    fun sessionIdsAreKeptOnceInOrderAndTheSentinelIsSkipped() {
        val store = SessionIdStore(RuntimeEnvironment.getApplication())
        store.addSessionId("s1")
        // The sentinel's id is added here but must not appear in the result.
        store.addSessionId(SessionSentinel.sessionId())
        store.addSessionId("s2")
        // Adding "s1" again leaves it at its first position with no second copy.
        store.addSessionId("s1")
        // A new store reads what the first one persisted.
        assertEquals(listOf("s1", "s2"), SessionIdStore(RuntimeEnvironment.getApplication()).getSessionIds())
        store.clearSessionIds()
        assertEquals(emptyList<String>(), store.getSessionIds())
    }

    @Test
    fun hashAndRandomIds() {
        val digest = MessageDigest.getInstance("SHA-256").digest("abc".toByteArray())
        // Decoding with NO_PADDING and comparing raw bytes checks both the SHA-256 digest and its
        // unpadded Base64 form.
        assertArrayEquals(digest, Base64.decode(Hashing.hash("abc".toByteArray()), Base64.NO_PADDING))
        val id = Hashing.generateRandomString()
        // The id must be exactly 16 ASCII letters or digits, and a second call must differ, so the
        // value is not constant.
        assertTrue(id.matches(Regex("[a-zA-Z0-9]{16}")))
        assertNotEquals(id, Hashing.generateRandomString())
    }

    @Test
    fun aesTextDecryptsWithTheSha1DerivedKey() {
        val encrypted = AesEncryptor.encrypt("packages", "secret")!!
        // The SHA-1 digest is 20 bytes; copyOf keeps the first 16, which makes an AES-128 key.
        val key = Arrays.copyOf(MessageDigest.getInstance("SHA-1").digest("secret".toByteArray()), 16)
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"))
        assertEquals("packages", String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_PADDING))))
        // A different secret must produce different ciphertext.
        assertNotEquals(encrypted, AesEncryptor.encrypt("packages", "other"))
    }
}
