/*
 * Holds, in one mutable record, the device, app, network and worker values kept by the SDK, each
 * starting with a usable default so it can be filled in later through its var setter. Each signal
 * sits in its own FD_DATA_DETAIL_TYPE built with its no-argument constructor. Plain string fields
 * start as the text of BOOL_STATUS.UNKNOWN, and hashes and ids start as null.
 */
package com.fenvorio.fraudsdk

import androidx.annotation.Keep

@Keep
data class FD_DATA_TYPE(
    var emulatorParams: FD_DATA_DETAIL_TYPE<EMULATOR_PARAMETERS_TYPE> = FD_DATA_DETAIL_TYPE(),
    var isRooted: FD_DATA_DETAIL_TYPE<BOOL_STATUS> = FD_DATA_DETAIL_TYPE(),
    var appCodeHashString: FD_DATA_DETAIL_TYPE<String> = FD_DATA_DETAIL_TYPE(),
    var userLocation: FD_DATA_DETAIL_TYPE<USER_LOCATION_TYPE> = FD_DATA_DETAIL_TYPE(),
    var apkSignature: FD_DATA_DETAIL_TYPE<String> = FD_DATA_DETAIL_TYPE(),
    var networkDetails: FD_DATA_DETAIL_TYPE<NETWORK_DETAILS_TYPE> = FD_DATA_DETAIL_TYPE(),
    var workManagerStatus: WORKER_MANAGER_STATUS = WORKER_MANAGER_STATUS.NOT_STARTED,
    var deviceDetails: FD_DATA_DETAIL_TYPE<DEVICE_DETAIL_TYPE> = FD_DATA_DETAIL_TYPE(),
    var appCloningDetails: FD_DATA_DETAIL_TYPE<APP_CLONING_DETAILS_TYPE> = FD_DATA_DETAIL_TYPE(),
    var userId: String? = BOOL_STATUS.UNKNOWN.toString(),
    var brand: String = BOOL_STATUS.UNKNOWN.toString(),
    var releaseVersion: String = BOOL_STATUS.UNKNOWN.toString(),
    var releaseName: String = BOOL_STATUS.UNKNOWN.toString(),
    var sdkVersion: String = "2.0",
    var deviceFingerprint: FD_DATA_DETAIL_TYPE<DEVICE_FINGERPRINT_TYPE> = FD_DATA_DETAIL_TYPE(),
    var workerSessionId: String = BOOL_STATUS.UNKNOWN.toString(),
    var hmacKey: String? = BOOL_STATUS.UNKNOWN.toString(),
    var accessKey: String? = BOOL_STATUS.UNKNOWN.toString(),
    var workManagerError: String? = BOOL_STATUS.UNKNOWN.toString(),
    var successCounter: Int = 0,
    var memDumpDuration: Long = 0,
    var allPackagesHash: String? = null,
    var isAnyNewAppInstalled: Boolean = false,
    var allDataHash: String? = null,
    var apkSignatureWithoutHM: String? = null,
    var appCodeHashWithoutHM: String? = null,
    var installationId: String? = null,
    var appSessionIds: List<String> = ArrayList(),
    var appSessionId: String? = null,
    var build_env: String = ENVIRONMENT_MODE.UNKNOWN.toString(),
    var print_logs: Boolean = false,
    var mKey: String? = null,
    var serverApiVerssion: Int = 2,
    var activateSigValid_C: Boolean = false,
    var activateAppHashCodeValid_C: Boolean = false,
    var activateAppHashCodeValid: Boolean = false,
    var packageName: String? = null,
    var executionData: EXECUTION_DATA = EXECUTION_DATA(),
    var codePushVersion: String? = null,
)
