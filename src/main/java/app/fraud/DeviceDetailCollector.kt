/*
 * Gathers device identifiers and build properties into one DEVICE_DETAIL_TYPE. The IMEI, Android
 * ID and serial are each read in their own try block into a FD_SUB_DATA_DETAIL_TYPE that holds a
 * result or an error, so one failure does not stop the others. Each holder then becomes a JSON
 * string through Gson. The remaining fields come straight from android.os.Build.
 */
package app.fraud

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import com.fenvorio.fraudsdk.DEVICE_DETAIL_TYPE
import com.fenvorio.fraudsdk.FD_SUB_DATA_DETAIL_TYPE
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class DeviceDetailCollector(private val context: Context) {

    @SuppressLint("MissingPermission", "HardwareIds")
    fun collectDeviceDetails(): DEVICE_DETAIL_TYPE {

        val imeiDetail = FD_SUB_DATA_DETAIL_TYPE<String>()
        try {
            val telephonyManager: TelephonyManager? =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            val platformVer: Int = Build.VERSION.SDK_INT
            // The IMEI is read only above API 27 and only when a TelephonyManager exists;
            // otherwise both result and error stay null.
            if ((platformVer > Build.VERSION_CODES.O_MR1) && (telephonyManager != null)) {
                val permissionName = Manifest.permission.READ_PHONE_STATE
                val packageManager: PackageManager = context.packageManager
                val packageName = context.packageName
                // checkPermission asks about this package's own grant. If the read still fails,
                // the exception text lands in the error field.
                val result = packageManager.checkPermission(permissionName, packageName)

                if (result == PackageManager.PERMISSION_GRANTED) {
                    if (platformVer >= Build.VERSION_CODES.O) {
                        // API Level 26
                        imeiDetail.result = telephonyManager.getImei()
                    } else {
                        // pre 26
                        imeiDetail.error = "Can't access IMEI number"
                    }
                } else {
                    // lacks permission
                    imeiDetail.error = "Has no permission for READ_PHONE_STATE"
                }
            }
        } catch (e: Exception) {
            imeiDetail.error = e.toString()
        }

        // serializeNulls keeps the unset field in the JSON, so a success shows a null error and a
        // failure shows a null result.
        val gson: Gson = GsonBuilder().serializeNulls().create()
        val IMEI_DETAIL: String? = gson.toJson(imeiDetail)

        val androidIdDetail = FD_SUB_DATA_DETAIL_TYPE<String>()
        try {
            androidIdDetail.result = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: java.lang.Exception) {
            androidIdDetail.error = e.stackTraceToString()
        }
        val ANDROID_ID: String? = gson.toJson(androidIdDetail)

        val serialDetail = FD_SUB_DATA_DETAIL_TYPE<String>()
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 the serial comes from getSerial, which can throw without phone-state
                // permission; the exception text is then stored as the error.
                serialDetail.result = Build.getSerial()
            } else {
                serialDetail.result = Build.SERIAL
            }
        } catch (e: java.lang.Exception) {
            serialDetail.error = e.stackTraceToString()
        }
        val SERIAL: String? = gson.toJson(serialDetail)

        val SDK: String? = Build.VERSION.SDK_INT.toString()

        // Any failure building the result is rethrown wrapped in a plain Exception, with the
        // original as its cause.
        return try {
            DEVICE_DETAIL_TYPE(
                SERIAL,
                Build.MODEL,
                Build.ID,
                Build.MANUFACTURER,
                Build.BRAND,
                Build.TYPE,
                Build.USER,
                1,
                Build.VERSION.INCREMENTAL,
                SDK,
                Build.BOARD,
                Build.HOST,
                Build.FINGERPRINT,
                Build.VERSION.CODENAME,
                ANDROID_ID,
                IMEI_DETAIL
            )
        } catch (ex: Exception) {
            throw Exception(ex)
        }
    }
}
