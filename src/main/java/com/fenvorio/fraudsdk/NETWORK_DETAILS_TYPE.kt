/*
 * Carries network details whose fields all default to null, so unknown values can simply stay
 * unset.
 */
package com.fenvorio.fraudsdk

import androidx.annotation.Keep

@Keep
data class NETWORK_DETAILS_TYPE(
    var isFast: BOOL_STATUS? = null,
    var type: String? = null,
    var macAddress: String? = null,
    var publicIPV4: String? = null,
    var publicIPV6: String? = null
)
