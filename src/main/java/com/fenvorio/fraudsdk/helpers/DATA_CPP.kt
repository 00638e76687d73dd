/*
 * Carries the release, SDK, brand and data strings that postCpp sends as JSON.
 */
package com.fenvorio.fraudsdk.helpers

import androidx.annotation.Keep

@Keep
data class DATA_CPP(
    val releaseVersion: String? = null,
    val sdkVersion: String? = null,
    val brand: String? = null,
    val data: String? = null
)
