/*
 * Checks two platform helpers under Robolectric. isLocalUri treats file URIs, loopback hosts and
 * scheme-less relative paths as local, and rejects remote https URIs and null.
 * TelecomCallEnder.endCall returns false when the app holds no call-answering permission.
 */
package app

import android.content.Context
import android.net.Uri
import org.robolectric.RuntimeEnvironment
import app.image.isLocalUri
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import telecom.TelecomCallEnder

@RunWith(RobolectricTestRunner::class)
class AndroidHelpersTest {
    @Test
    fun localUrisAreTheFileResourceAndLoopbackOnes() {
        assertTrue(isLocalUri(Uri.parse("file:///sdcard/a.png")))
        assertTrue(isLocalUri(Uri.parse("http://127.0.0.1:8081/a.png")))
        assertTrue(isLocalUri(Uri.parse("images/a.png")))
        assertFalse(isLocalUri(Uri.parse("https://example.org/a.png")))
        assertFalse(isLocalUri(null))
    }

    @Test
    fun callEnderReportsWhetherTheCallEnded() {
        val context: Context = RuntimeEnvironment.getApplication()
        // Without ANSWER_PHONE_CALLS the system refuses, which the ender reports as false.
        assertFalse(TelecomCallEnder(context).endCall())
    }
}
