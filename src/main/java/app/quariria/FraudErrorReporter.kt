/*
 * Sends a failure record to a server endpoint and keeps it in private preferences when sending
 * throws, so it can be sent again later. The constructor captures the calculated data, the error
 * text, the current time and a request id. sendReport posts these fields as JSON. After the post
 * returns, it clears the stored record unless errorOccurred is true, and any exception stores the
 * current fields instead. restoreState reads the stored record, copies its fields and calls
 * sendReport again, which either clears the record or saves it again.
 */
package app.quariria

import android.content.Context
import android.content.SharedPreferences
import com.fenvorio.fraudsdk.BOOL_STATUS
import com.fenvorio.fraudsdk.Logger.WORKER_FAILED_DATA_TYPE
import com.fenvorio.fraudsdk.helpers.HttpRequestHandler
import com.google.gson.GsonBuilder
import config.ConfigReader
import app.security.Hashing

class FraudErrorReporter(
    appContext: Context,
    lastCalculated: String?,
    errorMessage: String?,
    existingRequestId: String?
) {
    private var context: Context
    private var lastCalculatedData: String?
    private var error: String?
    private var requestId: String
    private var timestamp: String
    private val preferenceKey = "FD_ERROR_PRERENCE_KEY"
    private val preferenceDataKey = "FD_ERROR_PREFERENCE_DATA"
    private var sharedPreferences: SharedPreferences
    private fun toJson(type: WORKER_FAILED_DATA_TYPE?): String {
        var jsonData = "No Data"
        if (type != null) jsonData = GsonBuilder().serializeNulls().create().toJson(type)
        return jsonData
    }

    private fun fromJson(jsonData: String?): WORKER_FAILED_DATA_TYPE? {
        var type: WORKER_FAILED_DATA_TYPE? = null
        if (jsonData != null) type = GsonBuilder().serializeNulls().create()
            .fromJson(jsonData, WORKER_FAILED_DATA_TYPE::class.java)
        return type
    }

    private fun loadError(): WORKER_FAILED_DATA_TYPE? {
        val jsonData = sharedPreferences.getString(preferenceDataKey, null)
        // saveError(null) stores Gson's text "null", so that string is treated as no record, just
        // like a missing entry.
        if (jsonData != "null" && jsonData != null) {
            val type = fromJson(jsonData)
            if (type != null) return type
        }
        return null
    }

    private fun saveError(type: WORKER_FAILED_DATA_TYPE?) {
        val serializedObject = GsonBuilder().serializeNulls().create().toJson(type)
        val editor = sharedPreferences.edit()
        editor.putString(preferenceDataKey, serializedObject)
        // commit writes synchronously, so the record is on disk before the call returns.
        editor.commit()
    }

    fun clearError() {
        saveError(null)
    }

    fun saveState() {
        saveError(
            WORKER_FAILED_DATA_TYPE(
                lastCalculatedData = lastCalculatedData,
                error = error,
                timestamp = timestamp,
                requestId = requestId
            )
        )
    }

    fun restoreState(buildEnv: String) {
        val errData = loadError()
        if (errData != null) {
            lastCalculatedData = errData.lastCalculatedData
            error = errData.error
            // A resent report keeps the failure's time when the record has one.
            timestamp = errData.timestamp ?: timestamp
            requestId = errData.requestId.toString()
            // Passing false means a resend that does not throw clears the stored record.
            sendReport(false, buildEnv)
        }
    }


    init {
        context = appContext
        lastCalculatedData = lastCalculated
        error = errorMessage
        sharedPreferences =
            context.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE)
        timestamp = System.currentTimeMillis().toString()
        // An id equal to the text of BOOL_STATUS.UNKNOWN is treated as absent and replaced with a
        // fresh random string.
        requestId = if (existingRequestId != null && existingRequestId != BOOL_STATUS.UNKNOWN.toString())
            existingRequestId
        else
            Hashing.generateRandomString()
    }

    fun sendReport(errorOccurred: Boolean?, buildEnv: String) {
        try {
            val baseURL = ConfigReader(context, buildEnv).read("baseurl")
            val errorEndPoint = ConfigReader(context, buildEnv).read("errorpath")
            val accessKey = ConfigReader(context, buildEnv).read("accessKey")
            // A missing config value throws inside the try, so the catch saves the state and
            // nothing is posted.
            if (baseURL == null || errorEndPoint == null || accessKey == null)
                throw Exception("FD system properties not set properly")

            val ERRORURL =
                baseURL + errorEndPoint
            val topUpError = WORKER_FAILED_DATA_TYPE(
                lastCalculatedData = lastCalculatedData,
                error = error,
                requestId = requestId,
                timestamp = timestamp
            )
            val request = HttpRequestHandler()
            val postData = toJson(topUpError)
            request.post(ERRORURL, postData, requestId, accessKey, true)
            // When errorOccurred is true the stored record is left as it is; null or false clears
            // it.
            if (errorOccurred == true) {
            } else {
                clearError()
            }
        } catch (e: Exception) {
            // Any failure, from the config lookup or from the post, overwrites the stored record
            // with the current fields; when called from restoreState, this saves the same record
            // again.
            saveState()
        }
    }
}
