/*
 * Wraps one OkHttpClient for blocking calls to a backend. gethmacKey fetches key strings and flags
 * with a GET and parses them with Gson. post sends a JSON string and returns the reply text, while
 * postCpp and postMemDump serialize an object and only check the status. Every request sends
 * request-id, accessKey and event_type DEVICE headers, and the GET adds app-version. Errors are
 * handled differently: gethmacKey and post throw, postCpp returns null, and postMemDump only
 * prints.
 */
package com.fenvorio.fraudsdk.helpers

import androidx.annotation.Keep
import com.fenvorio.fraudsdk.CustomException.UnableToDecrypt
import com.fenvorio.fraudsdk.MEM_DUMP_DATA
import com.google.gson.GsonBuilder
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

@Keep
class HttpRequestHandler {
    /**
     * Result of gethmacKey, with hmk and mk exposed as hmacKey and mKey and the three flags copied
     * unchanged.
     */
    @Keep
    data class CRYPTO_KEY_TYPE(
        var hmacKey: String?,
        var mKey: String?,
        var activateASV_C: Boolean,
        var activateACHV_C: Boolean,
        var activateACHV: Boolean
    )

    /**
     * Content type for every JSON request body built by post, postCpp and postMemDump.
     */
    val JSON: MediaType = "application/json; charset=utf-8".toMediaType()

    /**
     * One client serves all calls made through this instance, so they share OkHttp's connection
     * pool.
     */
    private var client: OkHttpClient = OkHttpClient()
    /**
     * Gson target for the key endpoint's JSON, so its field names must match the response keys. A
     * missing key leaves the String fields null and the Boolean fields false.
     */
    @Keep
    data class HMAC_DATA_TYPE(
        var hmk: String?,
        var requestId: String?,
        var mk: String?,
        var activateASV_C: Boolean,
        var activateACHV_C: Boolean,
        var activateACHV: Boolean
    )

    private fun getHmac(
        url: String?, workerSessionId: String?,  releaseVersion: String?,
        accessKey: String, isDebugMode: Boolean
    ): String? {
        /**
         * Returns null without sending a request. Gson then turns that null into a null object,
         * and gethmacKey fails when it reads the fields, ending in its rethrown Exception.
         */
        if (workerSessionId == null || releaseVersion == null || url == null) return null
        if (isDebugMode) println("FSDK get hmac post started")
        val headers = Request.Builder()
            .addHeader("app-version", releaseVersion)
            .addHeader("request-id", workerSessionId)
            .addHeader("accessKey", accessKey)
            .addHeader("event_type", "DEVICE")
            .addHeader("Content-Type", "application/json")


        /**
         * A bodiless GET, although a Content-Type header is still attached.
         */
        val request = headers.url(url).get().build()


        /**
         * execute blocks the calling thread, and use closes the response even when the block below
         * throws.
         */
        client.newCall(request).execute().use { response ->
            if (response.code >= 300) {
                throw Exception(url + "request failed with status code" + response.code)
            }



            // Reads the whole body into memory as the raw JSON that gethmacKey parses.
            return response.body!!.string()

        }

    }

    fun gethmacKey(
        releaseVersion: String,
        workerSessionId: String,
        brand: String,
        baseurl: String,
        path: String, accessKey: String,version:Int? = null,
        isDebugMode: Boolean
    ): CRYPTO_KEY_TYPE {
        try {
           // Example: baseurl "B", path "/p" and version 2 give "B/v2/p". With no version the URL
           // is "B/p".
           var firstUrl = baseurl+path
            var data = getHmac(
                if (version!=null) baseurl+ "/v${version}" +path else firstUrl, workerSessionId,
                releaseVersion,
                accessKey,
                isDebugMode
            )

            // serializeNulls only changes JSON output, so it has no effect on this parse.
            val returnData: HMAC_DATA_TYPE = GsonBuilder().serializeNulls().create().fromJson(data, HMAC_DATA_TYPE::class.java)
            // toString turns a null hmk or mk into the four-letter text "null", not a null field.
            return CRYPTO_KEY_TYPE(
                returnData.hmk.toString(), returnData.mk.toString(),
                returnData.activateASV_C,
                returnData.activateACHV_C,
                returnData.activateACHV
            )


        } catch (e: Exception) {
            // HTTP errors, JSON errors and null reads all leave as a plain Exception whose message
            // is the original's toString.
            throw Exception(e.toString())


        }

    }

    @Throws(IOException::class)
    fun post(
        url: String,
        json: String, requestId: String, accessKey: String, isDebugMode: Boolean
    ): String? {
        if (isDebugMode) println("FSDK post started for $url")
        val body = json.toRequestBody(JSON)
        val request = Request.Builder()
            .addHeader("request-id", requestId)
            .addHeader("accessKey", accessKey)
            .addHeader("event_type", "DEVICE")
            .addHeader("Content-Type", "application/json")
            .url(url)
            .post(body)
            .build()

        // Blocking call. use closes the response after the body is read or an exception is thrown.
        client.newCall(request).execute().use { response ->
            if (isDebugMode) println("FSDK post done for $url with code ${response.code}")

            // Unlike the line above, this prints on every call, whatever isDebugMode is.
            println("FSDK post done with code ${response.code}")
            // A 405 status is reported as UnableToDecrypt
            if (response.code >= 300) {if(response.code==405) throw UnableToDecrypt()
                throw Exception(url + "request failed with status code" + response.code)
            }
            // The whole body is returned as a string for the caller to parse.
            return response.body!!.string()
        }
    }

    fun postCpp(
        releaseVersion: String,
        sdkVersion: String, workerSessionId: String, brand: String, url: String, data: String,
        accessKey: String
    ): String? {
        try {
            var request_data =
                DATA_CPP(releaseVersion, sdkVersion, brand, data).let {
                    // serializeNulls keeps every key in the JSON even when its value is null.
                    GsonBuilder().serializeNulls().create().toJson(it)
                }
            println("FSDK CPP post started")

            val body =
                request_data.toRequestBody(JSON)


            val request = Request.Builder()
                .addHeader("request-id", workerSessionId)
                .addHeader("accessKey", accessKey)
                .addHeader("event_type", "DEVICE")
                .addHeader("Content-Type", "application/json")
                .url(url)
                .post(body)
                .build()

            val response = client.newCall(request).execute()
            // Closes the response without reading the body. The status code stays readable
            // afterwards, and the code is all this method uses.
            response.close()
            println("FSDK CPP post done with code: ${response.code}")
            if (response.code >= 300) {

                throw Exception(url + "request failed with status code" + response.code)
            }
            // Success returns the status as text, for example "200". Every failure, including the
            // throw above, is caught and becomes null.
            return response.code.toString()

        } catch (e: Exception) {
            println("FSDK CPP Request Error: $e")
            return null
        }
    }

    /**
     * Callers get no failure signal: the status is printed only in debug mode and every exception
     * is caught and printed.
     */
    fun postMemDump(
        url: String, data: MEM_DUMP_DATA, requestId: String, accessKey: String,
        isDebugMode: Boolean
    ) {
        try {
            if (isDebugMode) println("FSDK analytics post started")
            val request =
                GsonBuilder().serializeNulls().create().toJson(data)
            val body = request.toRequestBody(JSON)
            val reqs = Request.Builder()
                .addHeader("request-id", requestId)
                .addHeader("accessKey", accessKey)
                .addHeader("event_type", "DEVICE")
                .addHeader("Content-Type", "application/json")
                .url(url)
                .post(body)
                .build()
            val response = client.newCall(reqs).execute()
            // The body is never read, so closing right away frees the connection.
            response.close()
            if (isDebugMode) println("FSDK analytics post done with code: ${response.code}")


        } catch (e: Exception) {
            println(e)
        }
    }
}
