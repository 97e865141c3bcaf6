/*
 * Samples memory figures for the device, this process, the Java runtime and the native heap into
 * one map of named Long values. stat takes a sample on the calling thread. monitor takes it on a
 * new thread and also arms a Timer that calls onTimeout if the sample runs past timeoutMillis.
 * Each sample is stored in value, which get returns until the next one. The stating flag makes
 * monitor ignore calls while an earlier run is still marked active.
 */
package com.pelverix.android.stat.performance.monitoring

import android.app.ActivityManager
import android.content.Context
import android.os.Debug
import android.util.Log
import java.util.Timer
import java.util.TimerTask

class Memory : Monitorable<Map<String, Long>> {
    /**
     * Set by monitor before it starts its thread and cleared after onStat or after onTimeout,
     * whichever runs. stat never touches it.
     */
    private var stating = false

    /**
     * Null until the first sample, then the most recent map from stat or monitor.
     */
    private var value: Map<String, Long>? = null

    override fun name(): String {
        return "memory"
    }

    override fun stat(context: Context): Map<String, Long>? {
        value = sync(context)
        return value
    }

    override fun monitor(context: Context, callback: MonitorCallback<Map<String, Long>>, timeoutMillis: Long) {
        if (stating) {
            return
        }
        stating = true
        val thread = Thread(Runnable {
            val startTime = System.currentTimeMillis()
            val timer = Timer()
            // reports a timeout if the sync below takes longer than timeoutMillis
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // Timing out does not stop the sample: sync keeps running and still calls
                    // onStat afterwards. stating is already false by then, so a new monitor call
                    // can start in the meantime.
                    callback.onTimeout(this@Memory, System.currentTimeMillis() - startTime)
                    timer.cancel()
                    timer.purge()
                    stating = false
                }
            }, timeoutMillis)
            value = sync(context)
            callback.onStat(this@Memory, value!!, System.currentTimeMillis() - startTime)
            timer.cancel()
            timer.purge()
            stating = false
        })
        thread.name = "memory_monitor_stat"
        // If sync throws, the cancel lines after it never run, so the Timer still fires onTimeout
        // and resets stating. The exception itself is only logged.
        thread.uncaughtExceptionHandler = object : Thread.UncaughtExceptionHandler {
            override fun uncaughtException(t: Thread, e: Throwable) {
                Log.e("MemStat", "[" + t.name + "] - " + e.message, e)
            }

        }
        thread.start()
    }

    override fun stating(): Boolean {
        return stating
    }

    override fun get(): Map<String, Long>? {
        return value
    }

    private fun sync(context: Context): Map<String, Long> {
        val systemMemInfo = ActivityManager.MemoryInfo()
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        am.getMemoryInfo(systemMemInfo)
        // A failure here leaves mp null, which sets every process* entry to zero instead of
        // failing the whole sample.
        val mp = try {
            am.getProcessMemoryInfo(intArrayOf(android.os.Process.myPid()))
        } catch (e: Exception) {
            null
        }
        val totalSharedClean: Long
        val totalPrivateClean: Long
        val totalSharedDirty: Long
        val totalPrivateDirty: Long
        val totalPss: Long
        val totalSwappablePss: Long
        if (mp != null && mp.isNotEmpty()) {
            // These fields are in kilobytes, so a totalPss of 2048 becomes 2,097,152 bytes.
            totalSharedClean = mp[0].totalSharedClean * 1024L
            totalPrivateClean = mp[0].totalPrivateClean * 1024L
            totalSharedDirty = mp[0].totalSharedDirty * 1024L
            totalPrivateDirty = mp[0].totalPrivateDirty * 1024L
            totalPss = mp[0].totalPss * 1024L
            totalSwappablePss = mp[0].totalSwappablePss * 1024L
        } else {
            totalSharedClean = 0L
            totalPrivateClean = 0L
            totalSharedDirty = 0L
            totalPrivateDirty = 0L
            totalPss = 0L
            totalSwappablePss = 0L
        }

        val run = Runtime.getRuntime()
        // Reads a similar per-process breakdown for the current process through Debug, which is
        // reported under the debug* keys.
        val outInfo = Debug.MemoryInfo()
        Debug.getMemoryInfo(outInfo)
        // isLow is 1 or 0. heap and largeHeap turn the megabyte memory classes into bytes, so a
        // class of 256 gives 268,435,456.
        return mapOf(
                "total" to systemMemInfo.totalMem,
                "available" to systemMemInfo.availMem,
                "threshold" to systemMemInfo.threshold,
                "isLow" to (if (systemMemInfo.lowMemory) 1L else 0L),
                "processTotalSharedClean" to totalSharedClean,
                "processTotalPrivateClean" to totalPrivateClean,
                "processTotalSharedDirty" to totalSharedDirty,
                "processTotalPrivateDirty" to totalPrivateDirty,
                "processTotalPss" to totalPss,
                "processTotalSwappablePss" to totalSwappablePss,
                "runtimeTotalMemory" to run.totalMemory(),
                "runtimeFreeMemory" to run.freeMemory(),
                "runtimeMaxMemory" to run.maxMemory(),
                "heap" to 1024 * 1024L * am.memoryClass,
                "largeHeap" to 1024 * 1024L * am.largeMemoryClass,
                "nativeHeapSize" to Debug.getNativeHeapSize(),
                "nativeHeapFreeSize" to Debug.getNativeHeapFreeSize(),
                "nativeHeapAllocatedSize" to Debug.getNativeHeapAllocatedSize(),
                "debugTotalSharedClean" to 1024L * outInfo.totalSharedClean,
                "debugTotalPrivateClean" to 1024L * outInfo.totalPrivateClean,
                "debugTotalSharedDirty" to 1024L * outInfo.totalSharedDirty,
                "debugTotalPrivateDirty" to 1024L * outInfo.totalPrivateDirty,
                "debugTotalPss" to 1024L * outInfo.totalPss,
                "debugTotalSwappablePss" to 1024L * outInfo.totalSwappablePss
        )
    }
}
