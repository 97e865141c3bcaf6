/*
 * A sample source. stat samples directly, monitor reports through a MonitorCallback, and get
 * returns a stored value.
 */
package com.pelverix.android.stat.performance.monitoring

import android.content.Context

interface Monitorable<out T> {
    fun name(): String

    fun stat(context: Context): T?

    fun monitor(context: Context, callback: MonitorCallback<T>, timeoutMillis: Long)

    fun stating(): Boolean

    fun get(): T?
}
