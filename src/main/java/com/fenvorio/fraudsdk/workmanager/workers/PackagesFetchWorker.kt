/*
 * Scans installed packages in the background and uploads the list only when it differs from the
 * last uploaded one. doWork loads the stored SDK data. PackageScanner then collects the packages
 * and compares their hash with the one kept in prefs. On a change, the list is serialised with the
 * session ids and handed to postRequest, and only then is the new hash stored. postRequest
 * encrypts the JSON, wraps it with version fields and posts it to the configured analytics
 * endpoint. On failure a FAILED record is posted when possible, and the error is returned in
 * output data while the work still reports success.
 */
package com.fenvorio.fraudsdk.workmanager.workers

import android.content.Context
import android.content.SharedPreferences
import androidx.work.Data
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.fenvorio.fraudsdk.FD_DATA_DETAIL_TYPE
import com.fenvorio.fraudsdk.FD_DATA_TYPE
import com.fenvorio.fraudsdk.FraudDetectionBootup
import com.fenvorio.fraudsdk.PACKAGES_INSTALLED_TYPE
import com.fenvorio.fraudsdk.PACKAGE_FETCHED_LIST
import com.fenvorio.fraudsdk.WORKER_STATUS
import com.fenvorio.fraudsdk.helpers.HttpRequestHandler
import com.google.gson.GsonBuilder
import config.ConfigReader
import app.security.AesEncryptor
import app.fraud.PackageScanner

class PackagesFetchWorker(private val appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    /**
     * Passed to both checkPackagesChanged and storeEncryptedHash, so the previous hash is kept
     * here between runs.
     */
    private val prefs: SharedPreferences =
        appContext.getSharedPreferences("FD_PRERENCE_KEY", Context.MODE_PRIVATE)
    /**
     * Kept as a field so the catch block can reuse the ids when loading succeeded before the
     * failure; it stays null if loadStoredData itself threw.
     */
    private var fraudData: FD_DATA_TYPE? = null


    override fun doWork(): Result {

        return try {

            val fdData = FraudDetectionBootup(appContext).loadStoredData()
            fraudData = fdData

            if (fdData.print_logs) {
                println("FSDK " + "installed packages scan started")
            }

            val packageScanner = PackageScanner()

            var packages = packageScanner.collectPackages(appContext, fraudData!!);

            // Returns a pair: whether the list changed, and the hex hash of the current list that
            // is stored after a successful upload.
            var status = packageScanner.checkPackagesChanged(packages, prefs);

            var hasPackagesChanged = status.first
            var currentPackagesHashedStringHex = status.second

            if (hasPackagesChanged) {
                var pack_result = FD_DATA_DETAIL_TYPE<PACKAGE_FETCHED_LIST>()
                pack_result.result = packages
                pack_result.workerStatus = WORKER_STATUS.SUCCEEDED

                // serializeNulls writes null ids as explicit JSON nulls instead of dropping the
                // fields.
                var packageString = GsonBuilder().serializeNulls().create().toJson(
                    PACKAGES_INSTALLED_TYPE(
                        fraudData?.userId,
                        fraudData?.workerSessionId,
                        fraudData?.appSessionId,
                        pack_result
                    )
                )

                postRequest(packageString, fraudData!!)
                // The hash is stored only after postRequest returns, so if the post throws, the
                // next run still sees a change and uploads again.
                packageScanner.storeEncryptedHash(currentPackagesHashedStringHex, prefs)
            }

            Result.success()

        } catch (e: Throwable) {

            try {
                val pack_result = FD_DATA_DETAIL_TYPE<PACKAGE_FETCHED_LIST>()
                pack_result.error = e.toString()
                pack_result.workerStatus = WORKER_STATUS.FAILED

                var packageString = GsonBuilder().serializeNulls().create().toJson(
                    PACKAGES_INSTALLED_TYPE(
                        fraudData?.userId,
                        fraudData?.workerSessionId,
                        fraudData?.appSessionId,
                        pack_result
                    )
                )
                // If fraudData is still null here, the !! throws and the inner catch discards it,
                // so no failure record is sent.
                postRequest(packageString, fraudData!!)

            } catch (ex: Throwable) {
                // The failure report is best effort.
            }

            val result: Data = workDataOf("packagesFetchedError" to "$e")

            // A success result lets WorkManager run dependent work; the error is visible only
            // under the packagesFetchedError key.
            Result.success(result)
        }
    }

    fun postRequest(requestDataString: String, fdData: FD_DATA_TYPE) {
        val httpRequestHandler = HttpRequestHandler()
        val workerSessionId: String = fdData.workerSessionId
        val accessKey = fdData.accessKey!!
        val hmacKey = fdData.mKey!!
        // The body is encrypted with mKey, held here as hmacKey; if either key is null, the !!
        // throws into doWork's catch.
        val encData: String = AesEncryptor.encrypt(requestDataString, hmacKey)!!
        var path =
            ConfigReader(appContext, fdData.build_env).read("baseurl") + ConfigReader(appContext, fdData.build_env).read(
                "analyticspath"
            )
        val analytics_data =
            REUQEST_DATA_STRING_V2(encData, fdData.releaseVersion, fdData.sdkVersion)
        val analytics =
            GsonBuilder().serializeNulls().create().toJson(analytics_data)

        if (fdData.print_logs) {
            println("FSDK Upload Enc: $analytics")
        }

        httpRequestHandler.post(
            path,
            analytics,
            workerSessionId,
            accessKey,
            fdData.print_logs
        )

    }

}
