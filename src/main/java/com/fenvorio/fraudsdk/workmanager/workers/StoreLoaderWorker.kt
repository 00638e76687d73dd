/*
 * Runs the native signature checks requested by the configuration passed in as the requestString
 * input. doWork parses that JSON. When either activation flag is set, it reads the base URL and
 * paths from ConfigReader, checks that the required values are set, and starts SDK validation, APK
 * validation or both on a Store. A missing value or any exception is reported through onCpFailed.
 * The input string is echoed to the output on every path, so chained work receives the same
 * request.
 */
package com.fenvorio.fraudsdk.workmanager.workers

import android.content.Context
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.fenvorio.fraudsdk.BOOL_STATUS
import com.fenvorio.fraudsdk.FraudDetectionBootup
import com.fenvorio.fraudsdk.StoreLoader.Store
import config.ConfigReader

internal class StoreLoaderWorker(private val appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams){

    override fun doWork(): Result {
        val requestCps= inputData.getString("requestString")

        if (requestCps != null) {

            val fraudDetectionBootup = FraudDetectionBootup(appContext)
            try {

                val fdData = fraudDetectionBootup.fromJson(requestCps)
                // A null parse result is turned into an exception so it reaches the same
                // onCpFailed path as other errors.
                if (fdData == null) {
                    throw Exception("fd data not found")
                }

                // If neither flag is set, nothing is started and the worker still returns success
                // with the request echoed.
                if (fdData.activateAppHashCodeValid_C || fdData.activateSigValid_C) {
                    if (fdData.print_logs) {
                        println("FSDK " + "CPP: STARTED")
                    }

                    val releaseVersion = fdData.releaseVersion
                    val sdkVersion = fdData.sdkVersion
                    val workerSessionId = fdData.workerSessionId
                    val brand = fdData.brand
                    val hmacKey = fdData.hmacKey
                    val accessKey = fdData.accessKey


                    val baseurl = ConfigReader(appContext, fdData.build_env).read("baseurl")
                    val apkSigPath = ConfigReader(appContext, fdData.build_env).read("apkSigPath")
                    val sdkSigPath = ConfigReader(appContext, fdData.build_env).read("sdkSigPath")


                    // Ids equal to the BOOL_STATUS.UNKNOWN string count as unset. For example, a
                    // releaseVersion equal to that string sends the run to the else branch and
                    // onCpFailed. sdkVersion is not checked here.
                    if (releaseVersion != BOOL_STATUS.UNKNOWN.toString() && workerSessionId != BOOL_STATUS.UNKNOWN.toString() && brand != BOOL_STATUS.UNKNOWN.toString() && baseurl != null && hmacKey != null && accessKey != null) {

                        val store = Store(appContext)
                        println("FSDK " + "Store Loader invoked")

                        // activateAppHashCodeValid_C drives the SDK check and activateSigValid_C
                        // drives the APK check, and each also needs its own path from config.
                        if (sdkSigPath != null && fdData.activateAppHashCodeValid_C) {
                            val path = baseurl.plus(sdkSigPath)
                            println("FSDK " + "CPP SDK VALIDATION invoked")
                            store.startSDKvalidation(releaseVersion, sdkVersion, workerSessionId, brand, path, hmacKey, accessKey)
                        }

                        if (apkSigPath != null && fdData.activateSigValid_C) {
                            val path = baseurl.plus(apkSigPath)
                            println("FSDK " + "CPP APK VALIDATION invoked")
                            store.startAPKvalidation(
                                releaseVersion,
                                sdkVersion,
                                workerSessionId,
                                brand,
                                path,
                                hmacKey,
                                accessKey
                            )
                        }

                    } else {
                        // Key values are masked so they never reach the log.
                        println("FSDK " + "CPP CONFIG ERROR: $releaseVersion $workerSessionId $brand $baseurl ${hmacKey?.let { "***" }} ${accessKey?.let { "***" }}")
                        fraudDetectionBootup.onCpFailed("FD system properties not set properly")
                    }

                }

            } catch (e: Throwable) {
                println("FSDK " + "Store Loader Error: $e")
                fraudDetectionBootup.onCpFailed(e.toString())
            }

            val result: Data = workDataOf("requestString" to requestCps)
            // Success is returned even after onCpFailed, so the outcome of the checks is not
            // carried in the work result.
            return Result.success(result)
        }
        val result: Data = workDataOf("requestString" to null)
        return Result.success(result)
    }
}
