/*
 * Mutable record of user, installation and session identifiers with a work manager status and
 * error; only appSessionIds has no default, so every caller must supply that list.
 */
package com.fenvorio.fraudsdk

import androidx.annotation.Keep

@Keep
data class FD_DATA_RETURN_TYPE(
    var userId: String? = null,
    var installationId: String? = null,
    var appSessionIds: MutableList<String?>,
    var appSessionId: String? = null,
    var workManagerStatus: WORKER_MANAGER_STATUS? = null,
    var workManagerError: String? = null,
)
