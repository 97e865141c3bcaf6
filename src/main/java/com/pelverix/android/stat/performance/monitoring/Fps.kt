/*
 * Measures the frame rate by counting Choreographer frame callbacks on the main thread over a
 * one-second window, capped at 60. monitor starts a worker thread that stores the callback and
 * starts a timeout timer. The thread then posts the shared FrameRateRunnable to the main handler
 * with a one-second delay and, through the handler, registers that same object as a frame
 * callback. Each frame increments a counter. When the delayed run fires, it removes the frame
 * callback, stores the capped count, cancels the timer, reports and clears stating. stat wraps
 * monitor with a callback that only records the value.
 */
package com.pelverix.android.stat.performance.monitoring

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Choreographer
import java.util.Timer
import java.util.TimerTask

class Fps : Monitorable<Int> {
    private var stating = false

    private var timeoutTimer: Timer? = null
    private var callback: MonitorCallback<Int>? = null
    /**
     * Starts at 60, so stat and get return 60 before any measurement completes.
     */
    private var value: Int? = 60

    override fun stating(): Boolean {
        return stating
    }

    override fun name(): String {
        return "fps"
    }

    /**
     * Returns value at the moment monitor returns. Since a measurement takes at least a second,
     * this is the earlier reading or the initial 60.
     */
    override fun stat(context: Context): Int? {
        monitor(context, object : MonitorCallback<Int> {
            override fun onStat(target: Monitorable<Int>, value: Int, elapsedMillis: Long) {
                this@Fps.value = value
            }

            override fun onFailed(target: Monitorable<Int>, reason: String, elapsedMillis: Long) {}
            override fun onTimeout(target: Monitorable<Int>, elapsedMillis: Long) {}
        }, 3000)
        return value
    }

    override fun monitor(context: Context, callback: MonitorCallback<Int>, timeoutMillis: Long) {
        if (stating) {
            callback.onFailed(this, "stating", 0)
            return
        }
        stating = true
        val thread = Thread(object : Runnable {
            override fun run() {
                val startTime: Long = System.currentTimeMillis()
                this@Fps.callback = callback
                timeoutTimer = Timer()
                // On timeout, both the delayed run and the frame callback are removed before
                // onTimeout is reported. Each removal has its own try block, so a failure in one
                // does not skip the other or the report.
                timeoutTimer?.schedule(object : TimerTask() {
                    override fun run() {
                        try {
                            mMainHandler.removeCallbacks(mRateRunnable)
                        } catch (e: Exception) {
                        }
                        try {
                            Choreographer.getInstance().removeFrameCallback(mRateRunnable)
                        } catch (e: Exception) {
                        }
                        callback.onTimeout(this@Fps, System.currentTimeMillis() - startTime)
                        timeoutTimer?.cancel()
                        timeoutTimer?.purge()
                        stating = false
                    }
                }, timeoutMillis)
                mMainHandler.postDelayed(mRateRunnable, FPS_SAMPLING_TIME)
                // Choreographer.getInstance is per thread and needs a Looper. The frame callback
                // is therefore registered from a task posted to the main looper, not from this
                // worker thread.
                mMainHandler.post(object : Runnable {
                    override fun run() {
                        Choreographer.getInstance().postFrameCallback(mRateRunnable)
                    }
                })
            }
        })

        thread.name = "fps_monitor_stat"
        thread.uncaughtExceptionHandler = object : Thread.UncaughtExceptionHandler {
            override fun uncaughtException(t: Thread, e: Throwable) {
                Log.e(TAG, "[" + t.name + "] - " + e.message, e)
            }
        }
        thread.start()
    }

    override fun get(): Int? {
        return value
    }

    // Counts frames via the Choreographer and, when run after the sampling time, reports the count as the frame rate
    inner class FrameRateRunnable : Choreographer.FrameCallback, Runnable {
        /**
         * Frames counted since the last report, reset to zero after each report.
         */
        private var totalFramesPerSecond = 0
        override fun run() {
            Choreographer.getInstance().removeFrameCallback(this)
            mLastFrameRate = totalFramesPerSecond

            // A count above mMaxFrameRate is clamped to it. For example, 64 frames become 60,
            // while 45 stays 45.
            if (mLastFrameRate > mMaxFrameRate) {
                mLastFrameRate = mMaxFrameRate
            }
            value = mLastFrameRate
            totalFramesPerSecond = 0

            timeoutTimer?.cancel()
            timeoutTimer?.purge()
            // The elapsed time reported is the fixed sampling time, not a measured duration.
            callback?.onStat(this@Fps, value!!, FPS_SAMPLING_TIME)
            stating = false
        }

        override fun doFrame(frameTimeNanos: Long) {
            // Reposts itself so that every frame is counted until run removes it.
            totalFramesPerSecond++
            Choreographer.getInstance().postFrameCallback(this)
        }
    }

    private val mRateRunnable = FrameRateRunnable()
    private val mMainHandler = Handler(Looper.getMainLooper())
    /**
     * Upper bound applied to each measured frame count.
     */
    private var mMaxFrameRate =
        MAX_FRAME_RATE
    private var mLastFrameRate = mMaxFrameRate

    companion object {
        private const val TAG = "FpsStat"
        private const val FPS_SAMPLING_TIME = 1000L
        private const val MAX_FRAME_RATE = 60
    }
}
