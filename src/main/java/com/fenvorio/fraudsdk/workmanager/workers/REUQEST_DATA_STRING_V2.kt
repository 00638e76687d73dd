/*
 * Gson payload wrapper carrying the encrypted data with release and SDK versions.
 */
package com.fenvorio.fraudsdk.workmanager.workers

import androidx.annotation.Keep

@Keep
internal data class REUQEST_DATA_STRING_V2(
    var data: String? = null,
    var releaseVersion: String? = null,
    var sdkVersion: String? = null
)
