/*
 * Collects device details in the background and returns them as WorkManager output Data. The run
 * always ends as success: "deviceDetails" holds the JSON, or "deviceDetailsError" holds the
 * exception text, so consumers must check which key is present.
 */
package com.fenvorio.fraudsdk.workmanager.workers

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import com.google.gson.GsonBuilder

import app.fraud.DeviceDetailCollector

class DeviceDetailWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {
    private val context = appContext
    override fun doWork(): Result {
        try {

            val deviceDetailCollector = DeviceDetailCollector(context)
            val deviceDetails = deviceDetailCollector.collectDeviceDetails()
            // serializeNulls writes null fields as JSON null rather than omitting them.
            val output = workDataOf("deviceDetails" to GsonBuilder().serializeNulls().create().toJson(deviceDetails))
            return Result.success(output)
        } catch (ex: Throwable) {
            val output = workDataOf("deviceDetailsError" to ex.toString())
            return Result.success(output)
        }

    }

}
