/*
 * Runs as a WorkManager job that takes the string from SignatureChecker.getAppSignature and hands
 * it on as JSON under the apkSignature output key. The stored SDK data is loaded first to check
 * that an HMAC key exists. If the key is missing, the worker reports apkSignatureError instead.
 * Every outcome, thrown errors included, ends in Result.success, so failure shows only in which
 * output key is present.
 */
package com.fenvorio.fraudsdk.workmanager.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.fenvorio.fraudsdk.BOOL_STATUS
import com.fenvorio.fraudsdk.FraudDetectionBootup
import com.fenvorio.fraudsdk.HMAC_DATA_TYPE
import com.google.gson.GsonBuilder
import app.fraud.SignatureChecker

class ApkSignatureWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : Worker(appContext, workerParams) {
    private var context: Context = appContext

    override fun doWork(): Result {
        try {
            val bootup = FraudDetectionBootup(context)
            val fdData = bootup.loadStoredData()
            val signatureChecker = SignatureChecker(context)
            // The signature is resolved before the key check, so an exception from the checker
            // reaches the catch block before the key is ever looked at.
            val appSignatureString = ApkSignatureProvider.resolveSignature(bootup, signatureChecker)
            if (fdData.hmacKey == BOOL_STATUS.UNKNOWN.toString() || fdData.hmacKey == null) {
                val outputData = workDataOf("apkSignatureError" to "hmac key generation failed")
                return Result.success(outputData)
            }
            // Both HMAC_DATA_TYPE arguments are the same string, so the hmac and raw values that
            // Catch later reads are equal.
            val outputData = workDataOf("apkSignature" to GsonBuilder().serializeNulls().create().toJson(HMAC_DATA_TYPE(appSignatureString, appSignatureString)))
            return Result.success(outputData)
        } catch (e: Throwable) {
            val outputData = workDataOf("apkSignatureError" to e.toString())
            return Result.success(outputData)
        }
    }

    companion object ApkSignatureProvider {
        /**
         * Reloads the stored data and discards the result, then returns whatever getAppSignature
         * gives, which may be null.
         */
        @Throws(Exception::class)
        fun resolveSignature(fraudDetectionBootup: FraudDetectionBootup, apkSignature: SignatureChecker): String? {
            fraudDetectionBootup.loadStoredData()
            return apkSignature.getAppSignature()
        }
    }
}
