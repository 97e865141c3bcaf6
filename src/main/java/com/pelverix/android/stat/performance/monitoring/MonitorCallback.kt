package com.pelverix.android.stat.performance.monitoring

/**
 * Receives the result of one monitor run. elapsed is in milliseconds from the start of that run.
 */
interface MonitorCallback {
    fun onStat(target: Monitorable, value: Any, elapsed: Long)

    fun onFailed(target: Monitorable, message: String, elapsed: Long)

    fun onTimeout(target: Monitorable, elapsed: Long)
}
