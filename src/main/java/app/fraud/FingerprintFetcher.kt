/*
 * Turns the callback-based Fingerprinter into a suspend function. One call yields the V_5
 * fingerprint plus the device ID, Android ID, GSF ID and MediaDRM ID in one
 * DEVICE_FINGERPRINT_TYPE.
 */
package app.fraud

import android.content.Context
import com.fenvorio.fraudsdk.DEVICE_FINGERPRINT_TYPE
import com.fingerprintjs.android.fingerprint.Fingerprinter
import com.fingerprintjs.android.fingerprint.FingerprinterFactory
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class FingerprintFetcher(private var appContext: Context) {

    suspend fun fetchFingerprint(): DEVICE_FINGERPRINT_TYPE =
        suspendCoroutine { continuation ->

            val fingerprinter: Fingerprinter = FingerprinterFactory.create(appContext)

            // The device ID request starts only inside the fingerprint callback, and the coroutine
            // resumes once, after both results are in.
            fingerprinter.getFingerprint(Fingerprinter.Version.V_5) { fingerprintResult: String ->
                fingerprinter.getDeviceId(Fingerprinter.Version.V_5) { result ->
                    val data: DEVICE_FINGERPRINT_TYPE =
                        DEVICE_FINGERPRINT_TYPE(
                            fingerprintResult,
                            result.deviceId,
                            result.androidId,
                            result.gsfId,
                            result.mediaDrmId
                        )
                    continuation.resume(data)
                }
            }
        }
}
