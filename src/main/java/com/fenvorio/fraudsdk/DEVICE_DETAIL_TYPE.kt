/*
 * Carries device identity and build details as nullable values, with base the only integer; every
 * property defaults to null, so an instance can start empty and be filled field by field.
 */
package com.fenvorio.fraudsdk

import androidx.annotation.Keep

@Keep
data class DEVICE_DETAIL_TYPE (
    var serialNumber : String? = null,
    var modal : String? = null,
    var id : String? = null,
    var manufacture : String? = null,
    var brand : String? = null,
    var type : String? = null,
    var user : String? = null,
    var base : Int ? = null,
    var incremental : String? = null,
    var sdk : String? = null,
    var board : String? = null,
    var host : String? = null,
    var fingerprint : String? = null,
    var versionCode : String? = null,
    var androidId : String? = null,
    var IMEI : String? = null
)
