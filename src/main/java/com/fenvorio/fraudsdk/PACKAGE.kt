/*
 * Pairs a package string with a Long installation time; both may be null.
 */
package com.fenvorio.fraudsdk

import androidx.annotation.Keep

@Keep
data class PACKAGE(
    var packageInstalled: String?,
    var installationTime: Long?
)
