/*
 * Receives a Monitorable's outcome: a value, a failure message or a timeout, each with elapsed
 * time.
 */
package com.pelverix.android.stat.performance.monitoring

interface MonitorCallback<in T> {
    fun onStat(target: Monitorable<T>, value: T, elapsed: Long)

    fun onFailed(target: Monitorable<T>, message: String, elapsed: Long)

    fun onTimeout(target: Monitorable<T>, elapsed: Long)
}
