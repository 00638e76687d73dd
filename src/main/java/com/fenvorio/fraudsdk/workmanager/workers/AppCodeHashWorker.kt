/*
 * Emits the string from ApkDexReader.getDexHash, or the text DEACTIVATED when the stored flag
 * activateAppHashCodeValid is false, as HMAC_DATA_TYPE JSON under appCodeHashString. Errors go to
 * appCodeHashStringError, and the result is still success.
 */
package com.fenvorio.fraudsdk.workmanager.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.fenvorio.fraudsdk.FraudDetectionBootup
import com.fenvorio.fraudsdk.HMAC_DATA_TYPE
import com.google.gson.GsonBuilder
import app.fraud.ApkDexReader

class AppCodeHashWorker(appContext : Context, workerParams: WorkerParameters):
    Worker(appContext,workerParams) {
    private var context: Context = appContext

    override fun doWork(): Result {
        try {
            // context is non-null, so the let block always runs and its last expression becomes
            // the string.
            var appCodeHashString = context?.let {
                val fdBootup = FraudDetectionBootup(it)
                val fdSdkType = fdBootup.loadStoredData()
                if (!fdSdkType.activateAppHashCodeValid) {
                    "DEACTIVATED"
                }
                else {
                    ApkDexReader(it).getDexHash()
                }
            }
            val outputData = workDataOf("appCodeHashString" to GsonBuilder().serializeNulls().create().toJson(
                HMAC_DATA_TYPE(appCodeHashString, appCodeHashString)
            ))
            return Result.success(outputData)
        }
        catch (t : Throwable) {
            val outputData = workDataOf("appCodeHashStringError" to t.toString())
            return Result.success(outputData)
        }
    }
}
