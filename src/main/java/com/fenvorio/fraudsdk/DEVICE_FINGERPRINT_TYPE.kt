/*
 * Groups a fingerprint with four device identifiers; all five are nullable and default to null.
 */
package com.fenvorio.fraudsdk

import androidx.annotation.Keep

@Keep
data class DEVICE_FINGERPRINT_TYPE (
    var fingerprint : String? = null,
    var deviceId : String? = null,
    var androidId : String? = null,
    var gsfId : String? = null,
    var mediaDrmId : String ? = null
)
