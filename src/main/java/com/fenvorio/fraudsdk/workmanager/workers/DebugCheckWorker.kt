/*
 * Turns the answer of DebugFlagChecker.isDebugBuild into the string form of a BOOL_STATUS under
 * isDebugable, or the exception text under isDebugableError. Both paths return success.
 */
package com.fenvorio.fraudsdk.workmanager.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.fenvorio.fraudsdk.BOOL_STATUS
import app.fraud.DebugFlagChecker

class DebugCheckWorker(appContext : Context, workerParams: WorkerParameters):
    Worker(appContext,workerParams) {
    private val context: Context = appContext

    override fun doWork(): Result {
        try {
            val isDebuggableCheck = DebugFlagChecker(context).isDebugBuild()
            var isDebuggableCheckFinal = BOOL_STATUS.UNKNOWN
            // The explicit true and false checks leave UNKNOWN in place when the checker answers
            // null.
            if (isDebuggableCheck == true) {
                isDebuggableCheckFinal = BOOL_STATUS.YES
            }
            else if (isDebuggableCheck == false) {
                isDebuggableCheckFinal = BOOL_STATUS.NO
            }
            val outputData = workDataOf("isDebugable" to isDebuggableCheckFinal.toString())
            return Result.success(outputData)
        }
        catch (t : Throwable) {
            val outputData = workDataOf("isDebugableError" to t.toString())
            return Result.success(outputData)
        }
    }
}
