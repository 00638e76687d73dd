/*
 * Holds an optional typed result and error text, both null by default, with no worker status.
 */
package com.fenvorio.fraudsdk

import androidx.annotation.Keep

@Keep
data class FD_SUB_DATA_DETAIL_TYPE<T>(
    var result: T? = null,
    var error: String? = null
)
