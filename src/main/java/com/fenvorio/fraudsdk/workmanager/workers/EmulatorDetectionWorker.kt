/*
 * Runs the emulator parameter check as a WorkManager job and returns the outcome as output Data.
 * Errors never fail the job: a Throwable is caught and reported under "isEmulatorError" with a
 * success result, so an observer sees success in both cases and must look at the keys.
 */
package com.fenvorio.fraudsdk.workmanager.workers

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import com.google.gson.GsonBuilder

import app.fraud.EmulatorParametersCollector

class EmulatorDetectionWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {
    override fun doWork(): Result {
        try {

            var emulatorParametersCollector: EmulatorParametersCollector =
                EmulatorParametersCollector()
            val isEmulator = emulatorParametersCollector.collectEmulatorParameters()
            // The collector's result is stored under "isEmulator" as Gson JSON text, so readers must parse it.
            val output =
                workDataOf("isEmulator" to GsonBuilder().serializeNulls().create().toJson(isEmulator))
            return Result.success(output)
        } catch (ex: Throwable) {
            val output = workDataOf("isEmulatorError" to ex.toString())

            return Result.success(output)
        }

    }


}
