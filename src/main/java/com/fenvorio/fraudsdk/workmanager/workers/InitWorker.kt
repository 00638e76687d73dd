/*
 * Prepares the SDK session: it loads stored data, reads server settings for the build environment,
 * fetches HMAC key material and saves the result. Changes to the loaded data are passed to
 * saveData only on the success path. Unlike the collector workers, this one returns failure on
 * missing config or any Throwable.
 */
package com.fenvorio.fraudsdk.workmanager.workers

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.fenvorio.fraudsdk.FraudDetectionBootup
import com.fenvorio.fraudsdk.WORKER_MANAGER_STATUS
import com.fenvorio.fraudsdk.helpers.HttpRequestHandler

import config.ConfigReader

class InitWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {
    private val context = appContext
    override fun doWork(): Result {
        try{
            var fraudDetectionBootup = FraudDetectionBootup(context)
            var data = fraudDetectionBootup.loadStoredData()
            data.workManagerStatus = WORKER_MANAGER_STATUS.RUNNING
            // Each setting is read through a new ConfigReader for data.build_env, and the checks
            // below treat a null result as unset.
            val base_url=  ConfigReader(context,data.build_env).read("baseurl")
            val hMacPath= ConfigReader(context,data.build_env).read("hMacPath")
            val accessKey= ConfigReader(context,data.build_env).read("accessKey")

            // The checks run in this order, so only the first missing setting is reported before
            // the job fails.
            if(base_url == null){
                fraudDetectionBootup.reportWorkManagerError("baseurlFD system properties not set properly")
                return Result.failure()
            }
            if(hMacPath == null){
                fraudDetectionBootup.reportWorkManagerError("hMacPathFD system properties not set properly")
                return Result.failure()
            }
            if(accessKey == null){
                fraudDetectionBootup.reportWorkManagerError("accessKeyFD system properties not set properly")
                return Result.failure()
            }
            val hmacKeyResponse = HttpRequestHandler().gethmacKey(data.releaseVersion, data.workerSessionId, data.brand, base_url,hMacPath,accessKey,data.serverApiVerssion,data.print_logs)
            // The time is taken after the key request returns, so it marks the end of that call
            // rather than the worker's start.
            data.executionData.workerExecutionTime = System.currentTimeMillis()
            data.hmacKey = hmacKeyResponse.hmacKey
            data.mKey = hmacKeyResponse.mKey
            data.activateSigValid_C = hmacKeyResponse.activateASV_C
            data.activateAppHashCodeValid_C = hmacKeyResponse.activateACHV_C
            data.activateAppHashCodeValid = hmacKeyResponse.activateACHV
            fraudDetectionBootup.saveData(data)

            return Result.success()
        }catch (e : Throwable){
            // A new FraudDetectionBootup is built here because the one above is scoped to the try
            // block.
            FraudDetectionBootup(context).onFailed(e.toString())
            return Result.failure()
        }


    }
}
