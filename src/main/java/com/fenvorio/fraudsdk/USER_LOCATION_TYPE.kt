/*
 * Mutable holder, kept from code shrinking, for coordinates and whether location can be obtained.
 */
package com.fenvorio.fraudsdk

import androidx.annotation.Keep

@Keep
data class USER_LOCATION_TYPE(var lat:Double?,var long:Double?,var canGetLocation:Boolean?){


}
