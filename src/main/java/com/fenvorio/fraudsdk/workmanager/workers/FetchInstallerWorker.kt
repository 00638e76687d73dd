/*
 * Reads which package installed the app and returns it under "installer" in the job's output Data.
 * Any Throwable becomes a success result carrying its text under "installerError", so the job is
 * never marked failed.
 */
package com.fenvorio.fraudsdk.workmanager.workers

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import app.fraud.InstallerSourceReader

class FetchInstallerWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {
    private val context = appContext
    override fun doWork(): Result {
        try {

            var installerSourceReader: InstallerSourceReader =
                InstallerSourceReader()
            // Unlike the other collectors here, this reader takes the context per call rather than
            // at construction.
            val installer = installerSourceReader.getInstallerPackage(context)
            // The installer value is stored as returned, without the Gson step the other workers
            // apply.
            val output = workDataOf("installer" to installer)
            return Result.success(output)

        } catch (ex: Throwable) {
            val output = workDataOf("installerError" to ex.toString())

            return Result.success(output)
        }
    }
}
