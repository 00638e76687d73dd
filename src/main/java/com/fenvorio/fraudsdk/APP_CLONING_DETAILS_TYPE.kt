/*
 * Holds an app-cloning check result: a detected status plus its reasons.
 */
package com.fenvorio.fraudsdk

import androidx.annotation.Keep

@Keep
data class APP_CLONING_DETAILS_TYPE (
    var detected: BOOL_STATUS?,
    var reasons :  List<String>?
)
