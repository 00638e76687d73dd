/*
 * Gets the user's current location synchronously inside a WorkManager job and returns it as JSON
 * under "userLocationDetails". Any Throwable from the lookup or serialization still yields
 * success, with the exception text under "userLocationDetailsError" instead.
 */
package com.fenvorio.fraudsdk.workmanager.workers

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import com.fenvorio.fraudsdk.USER_LOCATION_TYPE
import com.fenvorio.fraudsdk.features.LocationHandler.CurrentLocation
import com.google.gson.GsonBuilder

class LocationHandlerWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {
    private val context = appContext
    override fun doWork(): Result {
        try {
            var userLocationDetails: USER_LOCATION_TYPE =
                CurrentLocation(context).getUserLocation()
            // Because of serializeNulls, null fields stay in the JSON as null.
            val output = workDataOf("userLocationDetails" to GsonBuilder().serializeNulls().create().toJson(userLocationDetails))
            return Result.success(output)
        } catch (ex: Throwable) {
            val output = workDataOf("userLocationDetailsError" to ex.toString())
            return Result.success(output)

        }

    }

}
