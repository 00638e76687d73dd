// Stand-in for FingerprintJS Android's FingerprinterFactory (not served here): gives a fingerprinter.
package com.fingerprintjs.android.fingerprint

import android.content.Context

object FingerprinterFactory {
    @JvmStatic
    fun create(context: Context): Fingerprinter = Fingerprinter(context.applicationContext ?: context)
}
