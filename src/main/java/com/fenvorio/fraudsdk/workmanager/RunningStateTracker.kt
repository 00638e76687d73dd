/*
 * Builds one WorkManager chain under a unique name, in which each stage waits for the one before
 * it. InitWorker runs first, then all twelve detection workers side by side, then Catch,
 * StoreLoaderWorker and Success in turn. start only enqueues the chain, and the workers run later
 * on WorkManager's executor. Each request also carries the chain name as a tag, so all parts of a
 * run can be queried together.
 */
package com.fenvorio.fraudsdk.workmanager

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.ListenableWorker
import com.fenvorio.fraudsdk.workmanager.workers.ApkSignatureWorker
import com.fenvorio.fraudsdk.workmanager.workers.AppCloningWorker
import com.fenvorio.fraudsdk.workmanager.workers.AppCodeHashWorker
import com.fenvorio.fraudsdk.workmanager.workers.Catch
import com.fenvorio.fraudsdk.workmanager.workers.DebugCheckWorker
import com.fenvorio.fraudsdk.workmanager.workers.DeviceDetailWorker
import com.fenvorio.fraudsdk.workmanager.workers.DeviceFingerprintWorker
import com.fenvorio.fraudsdk.workmanager.workers.EmulatorDetectionWorker
import com.fenvorio.fraudsdk.workmanager.workers.FetchInstallerWorker
import com.fenvorio.fraudsdk.workmanager.workers.InitWorker
import com.fenvorio.fraudsdk.workmanager.workers.LocationHandlerWorker
import com.fenvorio.fraudsdk.workmanager.workers.NetworkDetailWorker
import com.fenvorio.fraudsdk.workmanager.workers.PackagesFetchWorker
import com.fenvorio.fraudsdk.workmanager.workers.RootDetectionWorker
import com.fenvorio.fraudsdk.workmanager.workers.StoreLoaderWorker
import com.fenvorio.fraudsdk.workmanager.workers.Success

/**
 * Enqueues one run of the SDK's chain: InitWorker (the keys), every detection worker, Catch with
 * their outputs merged, StoreLoaderWorker with Catch's requestString, then Success. A new run
 * replaces one still queued.
 */
class RunningStateTracker(private val context: Context) {

    fun start() {
        // These twelve have no order among themselves, and Catch starts only after all of them
        // finish. If one fails, WorkManager also fails the stages after it.
        val detection = listOf(
            NetworkDetailWorker::class.java, EmulatorDetectionWorker::class.java,
            RootDetectionWorker::class.java, DeviceDetailWorker::class.java,
            LocationHandlerWorker::class.java, ApkSignatureWorker::class.java,
            DeviceFingerprintWorker::class.java, AppCodeHashWorker::class.java,
            AppCloningWorker::class.java, DebugCheckWorker::class.java,
            FetchInstallerWorker::class.java, PackagesFetchWorker::class.java
        ).map { request(it) }

        // REPLACE cancels any work already under this name, running or queued, before the new
        // chain is enqueued.
        WorkManager.getInstance(context)
            .beginUniqueWork(CHAIN_NAME, ExistingWorkPolicy.REPLACE, request(InitWorker::class.java))
            .then(detection)
            .then(request(Catch::class.java))
            .then(request(StoreLoaderWorker::class.java))
            .then(request(Success::class.java))
            .enqueue()
    }

    /**
     * Each call builds a fresh request with its own id, so every run gets new requests.
     */
    private fun request(worker: Class<out ListenableWorker>) =
        OneTimeWorkRequest.Builder(worker).addTag(CHAIN_NAME).build()

    companion object {
        // Used both as the unique work name and as the tag on every request.
        const val CHAIN_NAME = "FraudDetectionRun"
    }
}
