/*
 * Holds three mutable Long timing values, each defaulting to zero.
 */
package com.fenvorio.fraudsdk

import androidx.annotation.Keep

@Keep
data class EXECUTION_DATA(
    var invokeTimestamp: Long = 0,
    var endTimestamp: Long = 0,
    var workerExecutionTime: Long = 0,
)
