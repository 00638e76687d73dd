/*
 * Holds one memory-profiling result: sampled memory and heap usage vectors, a start time, a
 * maximum duration and an installation id.
 */
package com.fenvorio.fraudsdk.Profiling

import androidx.annotation.Keep
import java.util.Vector

@Keep
data class MEM_DUMP_OUTPUT(

    var memUsageVector: Vector<Double>? = Vector(),
    var heapUsageVector:Vector<Long>? = Vector(),
    var startTime: Long = 0,
    var maxDuration: Long = 0,
    var installationId: String? = null
)
