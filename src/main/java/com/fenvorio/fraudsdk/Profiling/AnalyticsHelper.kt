/*
 * Keeps one sampling session at a time in shared state, guarded by the object's lock.
 * startTracking replaces the output and the timer, the timer adds samples, and collectMemDump
 * stops the timer and records how long the run took. Calls must go start, then collect. Collecting
 * twice returns the same output with a later duration.
 */
package com.fenvorio.fraudsdk.Profiling

import android.app.ActivityManager
import android.content.Context
import java.util.Timer
import kotlin.concurrent.fixedRateTimer

/**
 * Samples the device's memory use (fraction in use) and this process's heap use at startTracking
 * and then once a second until collectMemDump.
 */
object AnalyticsHelper {
    private const val SAMPLE_PERIOD_MS = 1000L
    private var output = MEM_DUMP_OUTPUT()
    private var timer: Timer? = null

    @Synchronized
    fun startTracking(context: Context, installationId: String?) {
        // Cancels the previous session's timer. Its sampler captured its own old output, so it
        // cannot write into the new one.
        timer?.cancel()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val current = MEM_DUMP_OUTPUT(startTime = System.currentTimeMillis(), installationId = installationId)
        output = current
        val sample = {
            val memory = ActivityManager.MemoryInfo().also { activityManager.getMemoryInfo(it) }
            val runtime = Runtime.getRuntime()
            synchronized(this@AnalyticsHelper) {
                // With 4 GiB total and 1.5 GiB free, this adds 1 − 0.375 = 0.625. A zero total
                // adds nothing.
                if (memory.totalMem > 0) current.memUsageVector?.add(1.0 - memory.availMem.toDouble() / memory.totalMem)
                // Heap in use, in bytes: memory the runtime has claimed minus the part of it still
                // free.
                current.heapUsageVector?.add(runtime.totalMemory() - runtime.freeMemory())
            }
        }
        // The first sample is taken now, and the timer's first tick comes one period later.
        sample()
        // A daemon timer, so it does not keep the process's JVM alive.
        timer = fixedRateTimer("fsdk-mem", true, SAMPLE_PERIOD_MS, SAMPLE_PERIOD_MS) { sample() }
    }

    @Synchronized
    fun collectMemDump(): MEM_DUMP_OUTPUT {
        timer?.cancel()
        timer = null
        // The duration runs from startTracking to this call, in milliseconds.
        output.maxDuration = System.currentTimeMillis() - output.startTime
        return output
    }
}
