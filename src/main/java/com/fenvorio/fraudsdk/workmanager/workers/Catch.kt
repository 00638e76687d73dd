/*
 * Runs on the output data of the detection workers and turns it into one stored record. For each
 * check it reads a value key from inputData. If the key is present, Gson parses it and the slot is
 * marked SUCCEEDED; otherwise the matching key ending in Error is copied and the slot is marked
 * FAILED. Every slot is written into the loaded record, then the session ids are attached, the
 * record is saved, and its JSON form is returned as requestString. Any exception, including
 * unparsable JSON, aborts the whole pass, so nothing is saved and the worker fails.
 */
package com.fenvorio.fraudsdk.workmanager.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.fenvorio.fraudsdk.APP_CLONING_DETAILS_TYPE
import com.fenvorio.fraudsdk.BOOL_STATUS
import com.fenvorio.fraudsdk.DEVICE_DETAIL_TYPE
import com.fenvorio.fraudsdk.DEVICE_FINGERPRINT_TYPE
import com.fenvorio.fraudsdk.EMULATOR_PARAMETERS_TYPE
import com.fenvorio.fraudsdk.FD_DATA_DETAIL_TYPE
import com.fenvorio.fraudsdk.FraudDetectionBootup
import com.fenvorio.fraudsdk.HMAC_DATA_TYPE
import com.fenvorio.fraudsdk.NETWORK_DETAILS_TYPE
import com.fenvorio.fraudsdk.USER_LOCATION_TYPE
import com.fenvorio.fraudsdk.WORKER_MANAGER_STATUS
import com.fenvorio.fraudsdk.WORKER_STATUS
import com.google.gson.GsonBuilder
import app.security.SessionIdStore

// Collects the outputs of the detection workers into the stored data and emits the request string.
class Catch(
    appContext: Context,
    workerParams: WorkerParameters
) : Worker(appContext, workerParams) {
    private var context: Context = appContext

    override fun doWork(): Result {
        try {
            val fdBootup = FraudDetectionBootup(context)
            // The record loaded from storage is updated field by field, so any field not written
            // below keeps its stored value.
            var fdSdkType = fdBootup.loadStoredData()
            val printLogs = fdSdkType.print_logs
            if (printLogs) {
                println("FSDK caching started")
            }
            // One Gson instance with serializeNulls is shared by all the parse steps below; also
            // returns it unchanged, so the block only scopes the gson name.
            GsonBuilder().serializeNulls().create().also { gson ->
                FD_DATA_DETAIL_TYPE<NETWORK_DETAILS_TYPE>().apply {
                    val nd = inputData.getString("networkDetails")
                    if (nd != null) {
                        val tempNetworkDetail: NETWORK_DETAILS_TYPE = gson.fromJson(
                            nd,
                            NETWORK_DETAILS_TYPE::class.java
                        )
                        // The parsed object is rebuilt rather than stored directly so that isFast
                        // goes through toBoolStatus; its string form is matched against YES and
                        // NO, and any other text yields UNKNOWN.
                        result = NETWORK_DETAILS_TYPE(
                            toBoolStatus(tempNetworkDetail.isFast.toString()),
                            tempNetworkDetail.type,
                            tempNetworkDetail.macAddress,
                            tempNetworkDetail.publicIPV4,
                            tempNetworkDetail.publicIPV6
                        )
                        workerStatus = WORKER_STATUS.SUCCEEDED
                    } else {
                        // If the error key is also absent, getString returns null, so error stays
                        // null but the slot is still FAILED.
                        error = inputData.getString("networkDetailsError")
                        workerStatus = WORKER_STATUS.FAILED
                    }
                    fdSdkType.networkDetails = this
                }

                FD_DATA_DETAIL_TYPE<EMULATOR_PARAMETERS_TYPE>().apply {
                    val emulator = inputData.getString("isEmulator")
                    if (emulator == null) {
                        error = inputData.getString("isEmulatorError")
                        workerStatus = WORKER_STATUS.FAILED
                    } else {
                        val emulatorParams: EMULATOR_PARAMETERS_TYPE = gson.fromJson(
                            emulator,
                            EMULATOR_PARAMETERS_TYPE::class.java
                        )
                        result = emulatorParams
                        workerStatus = WORKER_STATUS.SUCCEEDED
                    }
                    fdSdkType.emulatorParams = this
                }

                FD_DATA_DETAIL_TYPE<BOOL_STATUS>().apply {
                    val isRooted = inputData.getString("isRooted")
                    if (isRooted == null) {
                        error = inputData.getString("isRootedError")
                        workerStatus = WORKER_STATUS.FAILED
                    } else {
                        // The rooted flag arrives as a bare string, not JSON, so it maps straight
                        // through toBoolStatus, and an unexpected string becomes UNKNOWN.
                        result = toBoolStatus(isRooted)
                        workerStatus = WORKER_STATUS.SUCCEEDED
                    }
                    fdSdkType.isRooted = this
                }

                FD_DATA_DETAIL_TYPE<DEVICE_DETAIL_TYPE>().apply {
                    val deviceDetail = inputData.getString("deviceDetails")
                    if (deviceDetail == null) {
                        error = inputData.getString("deviceDetailsError")
                        workerStatus = WORKER_STATUS.FAILED
                    } else {
                        val deviceDetailResult: DEVICE_DETAIL_TYPE = gson.fromJson(
                            deviceDetail,
                            DEVICE_DETAIL_TYPE::class.java
                        )
                        result = deviceDetailResult
                        workerStatus = WORKER_STATUS.SUCCEEDED
                    }
                    fdSdkType.deviceDetails = this
                }

                FD_DATA_DETAIL_TYPE<USER_LOCATION_TYPE>().apply {
                    val location = inputData.getString("userLocationDetails")
                    if (location == null) {
                        error = inputData.getString("userLocationDetailsError")
                        workerStatus = WORKER_STATUS.FAILED
                    } else {
                        val locationResult: USER_LOCATION_TYPE = gson.fromJson(
                            location,
                            USER_LOCATION_TYPE::class.java
                        )
                        result = locationResult
                        workerStatus = WORKER_STATUS.SUCCEEDED
                    }
                    fdSdkType.userLocation = this
                }

                FD_DATA_DETAIL_TYPE<String>().apply {
                    val apkSignature = inputData.getString("apkSignature")
                    if (apkSignature == null) {
                        error = inputData.getString("apkSignatureError")
                        workerStatus = WORKER_STATUS.FAILED
                    } else {
                        // The payload carries two values: hmac becomes the slot result and raw
                        // goes to apkSignatureWithoutHM. That field is set only on success, so
                        // after a failure it keeps the value loaded from storage.
                        val hmacSetRawString = gson.fromJson(
                            apkSignature,
                            HMAC_DATA_TYPE::class.java
                        )
                        result = hmacSetRawString.hmac
                        fdSdkType.apkSignatureWithoutHM = hmacSetRawString.raw
                        workerStatus = WORKER_STATUS.SUCCEEDED
                    }
                    fdSdkType.apkSignature = this
                }

                FD_DATA_DETAIL_TYPE<DEVICE_FINGERPRINT_TYPE>().apply {
                    val deviceFingerprint = inputData.getString("deviceFingerprint")
                    if (deviceFingerprint == null) {
                        error = inputData.getString("deviceFingerprintError")
                        workerStatus = WORKER_STATUS.FAILED
                    } else {
                        val deviceFingerprintResult = gson.fromJson(
                            deviceFingerprint,
                            DEVICE_FINGERPRINT_TYPE::class.java
                        )
                        result = deviceFingerprintResult
                        workerStatus = WORKER_STATUS.SUCCEEDED
                    }
                    fdSdkType.deviceFingerprint = this
                }

                FD_DATA_DETAIL_TYPE<String>().apply {
                    val appCodeHashString = inputData.getString("appCodeHashString")
                    if (appCodeHashString == null) {
                        error = inputData.getString("appCodeHashStringError")
                        workerStatus = WORKER_STATUS.FAILED
                    } else {
                        // This is the same split as the signature: hmac goes into the slot and raw
                        // into appCodeHashWithoutHM, which keeps its stored value on failure. A
                        // DEACTIVATED value from AppCodeHashWorker still counts as SUCCEEDED here.
                        val hmacSetRawString = gson.fromJson(
                            appCodeHashString,
                            HMAC_DATA_TYPE::class.java
                        )
                        result = hmacSetRawString.hmac
                        fdSdkType.appCodeHashWithoutHM = hmacSetRawString.raw
                        workerStatus = WORKER_STATUS.SUCCEEDED
                    }
                    fdSdkType.appCodeHashString = this
                }

                FD_DATA_DETAIL_TYPE<APP_CLONING_DETAILS_TYPE>().apply {
                    // Unlike the other blocks, this one parses first. Gson returns null for a null
                    // string, so a missing key yields a null acd, and the slot is first set to
                    // SUCCEEDED and then downgraded to FAILED with the error text.
                    val acd = gson.fromJson(
                        inputData.getString("appCloningDetails"),
                        APP_CLONING_DETAILS_TYPE::class.java
                    )
                    result = acd
                    workerStatus = WORKER_STATUS.SUCCEEDED
                    if (acd == null) {
                        error = inputData.getString("appCloningDetailsError")
                        workerStatus = WORKER_STATUS.FAILED
                    }
                    fdSdkType.appCloningDetails = this
                }
            }

            // This is set to SUCCESS even when individual slots FAILED; per-check failure lives
            // only in each slot's workerStatus.
            fdSdkType.workManagerStatus = WORKER_MANAGER_STATUS.SUCCESS
            fdSdkType.appSessionIds = SessionIdStore(context).getSessionIds()
            if (printLogs) {
                println("FSDK APP SESSION IDS: ${fdSdkType.appSessionIds}")
            }

            // Saving before serialising means the stored copy already holds the session ids and
            // every slot result.
            fdBootup.saveData(fdSdkType)
            val encryptedString = fdBootup.toJson(fdSdkType)

            if (printLogs) {
                println("FSDK caching done")
            }

            if (printLogs) {
                println("FSDK Cached: $encryptedString")
            }

            // requestString is the only output key of this worker; with print_logs on, the same
            // string is also printed above.
            val outputData = workDataOf("requestString" to encryptedString)
            return Result.success(outputData)
        } catch (t: Throwable) {
            // A new bootup instance is built because the one from the try block is out of scope.
            // Unlike the detection workers, this worker returns failure, and these lines print
            // even when print_logs is off.
            val fdBootup = FraudDetectionBootup(context)
            fdBootup.onFailed(t.toString())
            println("FSDK caching error")
            println("FSDK caching $t")
            return Result.failure()
        }
    }

    /**
     * Compares the text with the string forms of YES and NO; null or any other text yields
     * UNKNOWN, so the string form of NO maps back to NO while an empty string maps to UNKNOWN.
     */
    fun toBoolStatus(value: String?): BOOL_STATUS {
        return when (value) {
            BOOL_STATUS.YES.toString() -> BOOL_STATUS.YES
            BOOL_STATUS.NO.toString() -> BOOL_STATUS.NO
            else -> BOOL_STATUS.UNKNOWN
        }
    }
}
