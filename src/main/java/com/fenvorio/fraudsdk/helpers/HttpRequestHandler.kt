package com.fenvorio.fraudsdk.helpers

import androidx.annotation.Keep
import com.fenvorio.fraudsdk.CustomException.UnableToDecrypt
import com.fenvorio.fraudsdk.MEM_DUMP_DATA
import com.google.gson.f_2
import fj.a0_2
import fj.c0_2
import fj.d0_2
import fj.y_2
import java.io.IOException

@Keep
class HttpRequestHandler {
    @Keep
    data class CRYPTO_KEY_TYPE(
        var hmacKey: String?,
        var mKey: String?,
        var activateASV_C: Boolean,
        var activateACHV_C: Boolean,
        var activateACHV: Boolean
    )

    val JSON: y_2 = y_2.e.a("application/json; charset=utf-8")

    private var client: a0_2 = a0_2()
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
         * A missing session id, version or URL yields null without sending any request.
         */
        if (workerSessionId == null || releaseVersion == null || url == null) return null
        if (isDebugMode) println("FSDK get hmac post started")
        val headers = c0_2.a_2()
            .a("app-version", releaseVersion)
            .a("request-id", workerSessionId)
            .a("accessKey", accessKey)
            .a("event_type", "DEVICE")
            .a("Content-Type", "application/json")


        val finalUrl = url
        val request = headers.t(finalUrl).d().b()


        /**
         * Codes of 300 or above throw, so only lower codes reach the body read.
         */
        client.c(request).a().use { response ->
            if (response.w() >= 300) {
                throw Exception(url + "request failed with status code" + response.w())
            }



            return response.a()!!.O()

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
           // firstUrl is used only when version is null; with baseurl "B", version 2 and path
           // "/p", the request goes to "B/v2/p".
           var firstUrl = baseurl+path
            var data = getHmac(
                if (version!=null) baseurl+ "/v${version}" +path else firstUrl, workerSessionId,
                releaseVersion,
                accessKey,
                isDebugMode
            )

            val returnData: HMAC_DATA_TYPE = f_2().c().b().i(data, HMAC_DATA_TYPE::class.java)
            // toString() turns a null hmk or mk into the text "null" rather than null.
            return CRYPTO_KEY_TYPE(
                returnData.hmk.toString(), returnData.mk.toString(),
                returnData.activateASV_C,
                returnData.activateACHV_C,
                returnData.activateACHV
            )


        } catch (e: Exception) {
            // Rewrapping as a plain Exception drops the original type, so callers can match only
            // on its text.
            throw Exception(e.toString())


        }

    }

    @Throws(IOException::class)
    fun post(
        url: String,
        json: String, requestId: String, accessKey: String, isDebugMode: Boolean
    ): String? {
        if (isDebugMode) println("FSDK post started for $url")
        val body = d0_2.a.a(JSON, json)
        val request = c0_2.a_2()
            .a("request-id", requestId)
            .a("accessKey", accessKey)
            .a("event_type", "DEVICE")
            .a("Content-Type", "application/json")
            .t(url)
            .j(body)
            .b()

        val response = client.c(request).a()
        if (isDebugMode) println("FSDK post done for $url with code ${response.w()}")

        println("FSDK post done with code ${response.w()}")
        // A 405 status is reported as UnableToDecrypt
        if (response.w() >= 300) {if(response.w()==405) throw UnableToDecrypt()
            throw Exception(url + "request failed with status code" + response.w())
        }
        return response.a()!!.O()
    }

    fun postCpp(
        releaseVersion: String,
        sdkVersion: String, workerSessionId: String, brand: String, url: String, data: String,
        accessKey: String
    ): String? {
        // Never throws: any failure is printed and returned as null, and success returns the
        // status code as text rather than the response body.
        try {
            var request_data =
                DATA_CPP(releaseVersion, sdkVersion, brand, data).let {
                    f_2().c().b().s(it)
                }
            println("FSDK CPP post started")

            val body =
                d0_2.a.a(JSON, request_data)


            val request = c0_2.a_2()
                .a("request-id", workerSessionId)
                .a("accessKey", accessKey)
                .a("event_type", "DEVICE")
                .a("Content-Type", "application/json")
                .t(url)
                .j(body)
                .b()

            val response = client.c(request).a()
            println("FSDK CPP post done with code: ${response.w()}")
            if (response.w() >= 300) {

                throw Exception(url + "request failed with status code" + response.w())
            }
            return response.w().toString()

        } catch (e: Exception) {
            println("FSDK CPP Request Error: $e")
            return null
        }
    }

    fun postMemDump(
        url: String, data: MEM_DUMP_DATA, requestId: String, accessKey: String,
        isDebugMode: Boolean
    ) {
        // All errors are printed and swallowed, so the caller gets neither a result nor any signal
        // of failure.
        try {
            if (isDebugMode) println("FSDK analytics post started")
            val request =
                f_2().c().b().s(data)
            val body = d0_2.a.a(JSON, request)
            val reqs = c0_2.a_2()
                .a("request-id", requestId)
                .a("accessKey", accessKey)
                .a("event_type", "DEVICE")
                .a("Content-Type", "application/json")
                .t(url)
                .j(body)
                .b()
            val response = client.c(reqs).a()
            if (isDebugMode) println("FSDK analytics post done with code: ${response.w()}")


        } catch (e: Exception) {
            println(e)
        }
    }
}
