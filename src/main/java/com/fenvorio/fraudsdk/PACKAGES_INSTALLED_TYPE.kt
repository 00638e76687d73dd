/*
 * Groups a wrapped PACKAGE_FETCHED_LIST with nullable user, worker-session and app-session ids.
 */
package com.fenvorio.fraudsdk

import androidx.annotation.Keep

@Keep
data class PACKAGES_INSTALLED_TYPE(
    var userId: String?,
    var workerSessionId: String?,
    var appSessionId: String?,
    var packagesInstalled: FD_DATA_DETAIL_TYPE<PACKAGE_FETCHED_LIST>
)
