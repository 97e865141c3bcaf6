/*
 * Keeps a shared registry of named Monitorable items and polls them on a fixed interval. start
 * gives PollingHelper a job that calls stat each time it fires. stat asks every registered item to
 * monitor with a 3000 ms timeout and passes each result to the listener. lock guards the map
 * across register, unregister, get and the polling loop.
 */
package com.pelverix.android.stat.performance.monitoring

import android.content.Context
import com.pelverix.android.common.polling.OnPollingListener
import com.pelverix.android.common.polling.PollingHelper
import java.util.HashMap
import java.util.UUID

class Monitor {
    /**
     * Keys are the names passed to registerStatItem, not each item's name().
     */
    private val monitorableMap: MutableMap<String, Monitorable<Any>> = HashMap()
    private val lock = Any()
    var started = false
    private var onMonitorListener: OnMonitorListener? = null

    class Inner {
        companion object {
            val instance: Monitor = Monitor()
        }
    }

    companion object {
        const val MEMORY = "memory"
        const val FPS = "fps"
        const val CPU = "cpu"
        const val BATTERY = "battery"
        private const val POLLING_ACTION_PREFIX = "PerformanceMonitor_Polling"
        private const val TAG = "PerformanceMonitor"
        private const val POLLING_ID_SEED = 67897980

        val instance: Monitor
            get() = Inner.instance
    }

    /**
     * Returns false and keeps the existing item when the name is already taken.
     */
    fun registerStatItem(name: String, item: Monitorable<Any>): Boolean {
        synchronized(lock) { if (!monitorableMap.containsKey(name)) {
            monitorableMap[name] = item
            return true
        } }
        return false
    }

    fun unregisterStatItem(name: String) {
        synchronized(lock) { if (monitorableMap.containsKey(name)) {
            monitorableMap.remove(name)
        } }
    }

    /**
     * Returns the item's last stored value without taking a new sample. Gives null for an unknown
     * name or for an item that has not been sampled yet.
     */
    operator fun get(name: String): Any? {
        synchronized(lock) { return if (monitorableMap.containsKey(name)) {
            val monitorable = monitorableMap[name]
            monitorable?.get()
        } else {
            null
        } }
    }

    private var pollingId = -1

    fun start(interval: Long, context: Context, onMonitorListener: OnMonitorListener?) {
        if (started) {
            return
        }
        // An interval under 1000 ms is ignored, and started stays false.
        if (interval < 1000) {
            return
        }
        started = true
        this.onMonitorListener = onMonitorListener
        // Math.random() * 100 is below 100 and toInt truncates, so the id falls in
        // 67897980..67898079. For example, 0.537 gives 67898033.
        pollingId = (67897980 + Math.random() * 100).toInt()
        PollingHelper.getInstance().startPolling(pollingId, "PerformanceMonitor_Polling-" + UUID.randomUUID().toString(), object : OnPollingListener {
            override fun onPolling(id: Int, action: String) {
                stat(context)
            }
        }, 100L, interval)
    }

    fun stop() {
        if (!started) {
            return
        }
        PollingHelper.getInstance().stopPolling(pollingId)
        started = false
    }

    private fun stat(context: Context) {
        // The lock covers only the monitor calls. The listener runs later, on whatever thread the
        // item reports from.
        synchronized(lock) { for ((key, value) in monitorableMap) {
            value.monitor(context, object : MonitorCallback<Any> {
                override fun onStat(target: Monitorable<Any>, value: Any, elapsed: Long) {
                    onMonitorListener?.onMonitor(key, value, System.currentTimeMillis())
                }

                // Failures and timeouts are dropped, so only results reach the listener.
                override fun onFailed(target: Monitorable<Any>, message: String, elapsed: Long) {}

                override fun onTimeout(target: Monitorable<Any>, elapsed: Long) {}
            }, 3000)
        } }
    }
}
