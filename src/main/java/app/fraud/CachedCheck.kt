/*
 * Runs DeviceChecker detection once per instance and returns the stored Boolean on every later
 * call.
 */
package app.fraud

import android.content.Context
import app.device.DeviceChecker

class CachedCheck() {
    private var cachedResult: Boolean? = null

    fun isDetected(context: Context): Boolean {
        return try {
            // Once a result is stored, later calls ignore the context passed in.
            if (cachedResult != null) return cachedResult!!

            val deviceChecker = DeviceChecker(context)

            cachedResult = deviceChecker.isDetected()

            cachedResult!!
        } catch (ex: Exception) {
            throw Exception(ex)
        }
    }
}
