/*
 * Receives each result Monitor collects, with its registered name and delivery time.
 */
package com.pelverix.android.stat.performance.monitoring

interface OnMonitorListener {
    fun onMonitor(name: String, value: Any, time: Long)
}
