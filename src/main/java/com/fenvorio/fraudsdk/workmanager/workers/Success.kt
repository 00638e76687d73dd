/*
 * Records a completed SDK run: it marks the bootup as executed successfully, increments
 * successCounter on the stored data and saves that data back.
 */
package com.fenvorio.fraudsdk.workmanager.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.fenvorio.fraudsdk.BOOL_STATUS
import com.fenvorio.fraudsdk.FraudDetectionBootup

class Success(private val appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    override fun doWork(): Result {
        return try {
            val fraudDetectionBootup = FraudDetectionBootup(appContext)
            var fdData = fraudDetectionBootup.loadStoredData()
            var fixedData = fraudDetectionBootup.toJson(fdData)?.let { fraudDetectionBootup.fromJson(it) }

            if (null != fixedData) {
                fixedData.appCodeHashString.result = null
                fixedData.apkSignature.result = null
                fixedData.hmacKey = null

                fixedData.workerSessionId = BOOL_STATUS.UNKNOWN.toString()
                fixedData.appSessionIds = ArrayList()
            }

            // This runs before the counter is saved, so if saveData throws, the run is already
            // marked as executed and the catch still calls onFailed.
            fraudDetectionBootup.markExecutedSuccessfully()
            // Counts successful runs for the memory-dump analytics (FraudDetectionBootup.startAnalytics).
            fdData.successCounter++
            fraudDetectionBootup.saveData(fdData)

            if (fdData.print_logs) {
                println("FSDK " + "Success done")
            }

            Result.success()

        } catch (e: Throwable) {
            // Errors go to onFailed and the work returns failure, which in WorkManager also fails
            // any work chained after it.
            FraudDetectionBootup(appContext).onFailed(e.toString())
            Result.failure()
        }

    }
}
