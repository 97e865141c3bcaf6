/*
 * Reads the app's CPU usage from StatUtil.getAppCpuUsage and returns it as a one-entry map keyed
 * "appCpuUsage". stat reads synchronously on the caller's thread. monitor reads on a worker
 * thread, guarded by a timeout timer and the stating flag.
 */
package com.pelverix.android.stat.performance.monitoring

import android.content.Context
import android.util.Log
import java.util.Timer
import java.util.TimerTask

class Cpu : Monitorable<Map<String, Float>> {

    private var stating = false
    private var value: Map<String, Float>? = null

    override fun stating(): Boolean {
        return stating
    }

    override fun name(): String {
        return "cpu"
    }

    override fun stat(context: Context): Map<String, Float>? {
        value = sync(context)
        return value
    }

    override fun monitor(context: Context, callback: MonitorCallback<Map<String, Float>>, timeoutMillis: Long) {
        // While a reading is already running, returns without invoking the callback at all.
        if (stating) {
            return
        }
        stating = true
        val thread = Thread(object : Runnable {
            override fun run() {
                val startTime: Long = System.currentTimeMillis()
                val timeoutTimer = Timer()
                // Reports onTimeout from the timer's own thread and clears stating if sync has not
                // finished within timeoutMillis.
                timeoutTimer.schedule(object : TimerTask() {
                    override fun run() {
                        callback.onTimeout(this@Cpu, System.currentTimeMillis() - startTime)
                        timeoutTimer.cancel()
                        timeoutTimer.purge()
                        stating = false
                    }
                }, timeoutMillis)

                val value = sync(context)
                if (value != null) {
                    this@Cpu.value = value
                    callback.onStat(this@Cpu, value, System.currentTimeMillis() - startTime)
                } else {
                    callback.onFailed(this@Cpu, "can't get cpu usage", System.currentTimeMillis() - startTime)
                }

                // Cancelling after the report stops the timeout task from firing later. Clearing
                // stating lets the next monitor call start.
                timeoutTimer.cancel()
                timeoutTimer.purge()
                stating = false
            }
        })
        thread.name = "cpu_monitor_stat"
        thread.uncaughtExceptionHandler = object : Thread.UncaughtExceptionHandler {
            override fun uncaughtException(t: Thread, e: Throwable) {
                Log.e(TAG, "[" + t.name + "] - " + e.message, e)
            }
        }
        thread.start()
    }

    override fun get(): Map<String, Float>? {
        return value
    }

    /**
     * context is unused here, and the map always holds the single key appCpuUsage.
     */
    private fun sync(context: Context): Map<String, Float> {
        return mapOf("appCpuUsage" to StatUtil.getAppCpuUsage())
    }

    companion object {
        private const val TAG = "CPUStat"
    }
}
