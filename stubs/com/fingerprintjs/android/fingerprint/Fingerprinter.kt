// Stand-in for FingerprintJS Android's Fingerprinter (not served here): a stable fingerprint and
// device ids computed from this device's Build values and settings.
package com.fingerprintjs.android.fingerprint

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import java.security.MessageDigest

class Fingerprinter(private val context: Context) {

    enum class Version { V_5 }

    fun getFingerprint(version: Version, listener: (String) -> Unit) {
        listener(sha256(version.name, Build.BOARD, Build.BRAND, Build.DEVICE, Build.HARDWARE,
            Build.MANUFACTURER, Build.MODEL, Build.PRODUCT, Build.FINGERPRINT, androidId()))
    }

    fun getDeviceId(version: Version, listener: (DeviceIdResult) -> Unit) {
        val androidId = androidId()
        listener(DeviceIdResult(androidId?.let { sha256(version.name, it, Build.MANUFACTURER, Build.MODEL) }, null, androidId, null))
    }

    @SuppressLint("HardwareIds")
    private fun androidId(): String? = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    private fun sha256(vararg parts: String?): String =
        MessageDigest.getInstance("SHA-256").digest(parts.joinToString("|").toByteArray())
            .joinToString("") { "%02x".format(it) }
}

/** The device's ids; an id the device does not give is null. */
data class DeviceIdResult(val deviceId: String?, val gsfId: String?, val androidId: String?, val mediaDrmId: String?)
