/*
 * Holds an optional typed result, error text and a worker status that starts as PENDING.
 */
package com.fenvorio.fraudsdk

import androidx.annotation.Keep

@Keep
data class FD_DATA_DETAIL_TYPE<T>(
    var result: T? = null,
    var workerStatus: WORKER_STATUS = WORKER_STATUS.PENDING,
    var error: String? = null
)
