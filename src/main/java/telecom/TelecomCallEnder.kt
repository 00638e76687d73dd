/*
 * Ends calls through the platform TelecomManager, whose endCall exists only from Android P onward.
 */
package telecom

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.telecom.TelecomManager

@TargetApi(Build.VERSION_CODES.P)
class TelecomCallEnder(context: Context) : CallEndHandler {
    private val telecomManager =
        context.getSystemService(Context.TELECOM_SERVICE) as TelecomManager

    override fun endCall(): Boolean {
        return try {
            // Any exception, such as a SecurityException when the permission is missing, yields
            // false.
            telecomManager.endCall()
        } catch (e: Exception) {
            false
        }
    }
}
