package app.fraud

import android.content.Context
import com.fenvorio.fraudsdk.DEVICE_FINGERPRINT_TYPE
import z7.e_2
import z7.f_2
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class FingerprintFetcher(private var appContext: Context) {

    /**
     * The caller stays suspended until both nested callbacks complete; if the inner one never
     * fires, it never resumes.
     */
    suspend fun fetchFingerprint(): DEVICE_FINGERPRINT_TYPE =
        suspendCoroutine { continuation ->

            val fingerprinter: e_2 = f_2.a(appContext)

            fingerprinter.g(e_2.b_2.V_5) { fingerprintResult: String ->
                fingerprinter.c(e_2.b_2.V_5) { result ->
                    val data: DEVICE_FINGERPRINT_TYPE =
                        DEVICE_FINGERPRINT_TYPE(
                            fingerprintResult,
                            result.b(),
                            result.a(),
                            result.c(),
                            result.d()
                        )
                    // suspendCoroutine allows one resume, so a second call of this callback would
                    // throw IllegalStateException.
                    continuation.resume(data)
                }
            }
        }
}
