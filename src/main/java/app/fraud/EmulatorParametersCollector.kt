/*
 * Copies seven android.os.Build strings, such as fingerprint, product and host, into one
 * EMULATOR_PARAMETERS_TYPE; any failure is rethrown wrapped in a plain Exception.
 */
package app.fraud

import android.os.Build
import com.fenvorio.fraudsdk.EMULATOR_PARAMETERS_TYPE

class EmulatorParametersCollector {

    fun collectEmulatorParameters(): EMULATOR_PARAMETERS_TYPE {
        return try {
            EMULATOR_PARAMETERS_TYPE(
                Build.FINGERPRINT,
                Build.MANUFACTURER,
                Build.PRODUCT,
                Build.BRAND,
                Build.MODEL,
                Build.HOST,
                Build.DEVICE
            )
        } catch (ex: Exception) {
            throw Exception(ex)
        }
    }
}
