// Stand-in for the device fingerprint library's fingerprinter (not served here): a stable
// fingerprint and device ids computed from this device's Build values and settings.
package z7

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import java.security.MessageDigest

class e_2(private val context: Context) {

    enum class b_2 { V_5 }

    /** androidId, deviceId, gsfId, mediaDrmId; an id the device does not give is null. */
    class a_2(private val androidId: String?, private val deviceId: String?) {
        fun a() = androidId
        fun b() = deviceId
        fun c(): String? = null
        fun d(): String? = null
    }

    fun g(version: b_2, listener: (String) -> Unit) {
        listener(sha256(version.name, Build.BOARD, Build.BRAND, Build.DEVICE, Build.HARDWARE,
            Build.MANUFACTURER, Build.MODEL, Build.PRODUCT, Build.FINGERPRINT, androidId()))
    }

    fun c(version: b_2, listener: (a_2) -> Unit) {
        val androidId = androidId()
        listener(a_2(androidId, androidId?.let { sha256(version.name, it, Build.MANUFACTURER, Build.MODEL) }))
    }

    @SuppressLint("HardwareIds")
    private fun androidId(): String? = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    private fun sha256(vararg parts: String?): String =
        MessageDigest.getInstance("SHA-256").digest(parts.joinToString("|").toByteArray())
            .joinToString("") { "%02x".format(it) }
}
