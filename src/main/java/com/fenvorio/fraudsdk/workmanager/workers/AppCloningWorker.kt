/*
 * Runs AppCloningDetector against the app context and reports a three-state cloned flag plus the
 * detector's details as JSON under appCloningDetails. A null detection result leaves the status
 * UNKNOWN with null details, and serializeNulls keeps those null fields in the JSON. Errors are
 * reported under appCloningDetailsError, and the worker still returns success.
 */
package com.fenvorio.fraudsdk.workmanager.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import cloning.AppCloningDetector
import com.fenvorio.fraudsdk.APP_CLONING_DETAILS_TYPE
import com.fenvorio.fraudsdk.BOOL_STATUS
import com.google.gson.GsonBuilder

class AppCloningWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : Worker(appContext, workerParams) {
    private var context: Context = appContext

    override fun doWork(): Result {
        try {
            val appCloningDetector = AppCloningDetector(false)
            val appCloningResult = appCloningDetector.detect(context)
            var isClonedStatus = BOOL_STATUS.UNKNOWN
            var appCloningDetails = APP_CLONING_DETAILS_TYPE(isClonedStatus, null)
            // isCloned() is compared with true and false explicitly, so a null answer keeps
            // UNKNOWN while the details are still recorded.
            if (appCloningResult != null) {
                if (appCloningResult.isCloned() == true) {
                    isClonedStatus = BOOL_STATUS.YES
                } else if (appCloningResult.isCloned() == false) {
                    isClonedStatus = BOOL_STATUS.NO
                }
                appCloningDetails = APP_CLONING_DETAILS_TYPE(isClonedStatus, appCloningResult.details())
            }
            val outputData = workDataOf("appCloningDetails" to GsonBuilder().serializeNulls().create().toJson(appCloningDetails))
            return Result.success(outputData)
        } catch (e: Throwable) {
            val outputData = workDataOf("appCloningDetailsError" to e.toString())
            return Result.success(outputData)
        }
    }
}
