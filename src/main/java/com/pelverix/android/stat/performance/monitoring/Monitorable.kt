package com.pelverix.android.stat.performance.monitoring

import android.content.Context

interface Monitorable {
    fun name(): String

    fun stat(context: Context): Any?

    fun monitor(context: Context, callback: MonitorCallback, timeoutMillis: Long)

    fun stating(): Boolean

    fun get(): Any?
}
