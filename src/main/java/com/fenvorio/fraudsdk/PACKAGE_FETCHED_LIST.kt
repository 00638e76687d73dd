/*
 * Holds a nullable list of PACKAGE entries, which PACKAGES_INSTALLED_TYPE wraps.
 */
package com.fenvorio.fraudsdk

import androidx.annotation.Keep

@Keep
data class PACKAGE_FETCHED_LIST(
    var packagesInstalled: List<PACKAGE>?
)
