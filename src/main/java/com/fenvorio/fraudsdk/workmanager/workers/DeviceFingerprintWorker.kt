/*
 * Produces the device fingerprint as WorkManager output from a coroutine worker, so doWork may
 * suspend. Stored data is loaded first, then the fetcher runs, and the result goes out as JSON
 * under "deviceFingerprint". Any Throwable is caught and still ends as success, with its text
 * under "deviceFingerprintError".
 */
package com.fenvorio.fraudsdk.workmanager.workers

import android.content.Context

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import com.fenvorio.fraudsdk.FraudDetectionBootup
import com.google.gson.GsonBuilder

import app.fraud.FingerprintFetcher

class DeviceFingerprintWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {
    private val context = appContext
    override suspend fun doWork(): Result {
        try {
            // The data this returns is discarded here.
            FraudDetectionBootup(context).loadStoredData()
            var fingerprintFetcher: FingerprintFetcher =
                FingerprintFetcher(context)

            val deviceFingerprint = fingerprintFetcher.fetchFingerprint()
            val output =
                workDataOf("deviceFingerprint" to (GsonBuilder().serializeNulls().create().toJson(deviceFingerprint)))
            return Result.success(output)

        } catch (ex: Throwable) {
            val output = workDataOf("deviceFingerprintError" to ex.toString())
            return Result.success(output)
        }

    }

}
