/*
 * Runs the cached root check and returns its outcome as text under the isRooted output key, or the
 * exception text under isRootedError.
 */
package com.fenvorio.fraudsdk.workmanager.workers

import android.content.Context
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.fenvorio.fraudsdk.BOOL_STATUS
import app.fraud.CachedCheck

class RootDetectionWorker(private val appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    override fun doWork(): Result {
        return try {

            var isRooted: BOOL_STATUS = BOOL_STATUS.UNKNOWN

            // isRooted ends as YES or NO from this boolean, replacing UNKNOWN on either branch.
            val rooted = CachedCheck().isDetected(appContext)

            if (rooted) {
                isRooted = BOOL_STATUS.YES
            } else if (!rooted) {
                isRooted = BOOL_STATUS.NO
            }

            val result: Data = workDataOf("isRooted" to isRooted.toString())
            Result.success(result)

        } catch (e: Throwable) {
            val result: Data = workDataOf("isRootedError" to "$e")
            // Both outcomes return success, so callers must read which output key is present.
            Result.success(result)
        }
    }
}
