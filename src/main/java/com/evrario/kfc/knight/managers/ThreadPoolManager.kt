/*
 * Runs background lambdas on one shared ThreadPoolExecutor held by a lazily created, synchronized
 * singleton. Once shut down, submitted tasks are silently ignored.
 */
package com.evrario.kfc.knight.managers

import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 *@Des:线程池管理器
 */
class ThreadPoolManager private constructor() {

    private val threadPool: ThreadPoolExecutor

    init {
        // maxPoolSize is the smaller of 4 and the core count, and stays 4 if the query throws. One
        // core thread is kept. Extra threads start only when the 10-slot queue is full, and they
        // idle out after 10 s.
        var maxPoolSize = 4
        runCatching {
            val availableProcessors = Runtime.getRuntime().availableProcessors()
            if (availableProcessors < 4) {
                maxPoolSize = availableProcessors
            }
        }
        this.threadPool = ThreadPoolExecutor(
            1, maxPoolSize, 10L, TimeUnit.SECONDS,
            LinkedBlockingDeque(10), ThreadFactory {
                val thread = Thread(it)
                // Exceptions thrown by tasks end up here and are only printed.
                thread.uncaughtExceptionHandler = ThreadPoolUncaughtExceptionHandler()
                return@ThreadFactory thread
            })
    }

    /**
     *@Des:自定义线程池异常捕捉
     */
    class ThreadPoolUncaughtExceptionHandler : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(thread: Thread, t: Throwable) {
            t.printStackTrace()
        }
    }

    companion object {

        val instance by lazy(
            LazyThreadSafetyMode.SYNCHRONIZED
        ) {
            ThreadPoolManager()
        }

    }

    fun submitTask(task: () -> Unit) {
        if (!threadPool.isShutdown) {
            threadPool.execute(Runnable(task))
        }
    }

    fun shutDown() {
        runCatching { threadPool.shutdown() }
    }

}
