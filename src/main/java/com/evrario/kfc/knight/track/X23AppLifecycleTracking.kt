/*
 * Reports app start, exit, foreground and background as separate records. init stores the switch
 * subscriber; each on* method then starts its own named worker that checks the main switch and
 * that record's type switch, sets the session id and logs the record. Any exception on a worker is
 * only written to the Android log under TAG.
 */
package com.evrario.kfc.knight.track

import android.content.Context
import android.util.Log
import com.pelverix.android.log.LogUtils
import com.pelverix.android.x23.conf.subscription.X23SwitchConfigSubscriber
import com.pelverix.x23lib.X23Facade
import com.pelverix.x23lib.model.BaseFModel

/**
 * AppLifecycle life cycle tracking
 */
class X23AppLifecycleTracking {
    companion object {
        private const val X23_TYPE_APP_START = 0
        private const val X23_TYPE_APP_BACKGROUND = 15
        private const val X23_TYPE_APP_FOREGROUND = 16
        private const val X23_TYPE_APP_EXIT = 1000
        private const val TAG = "X23AppLifecycleTracking"
        fun init(context: Context, subscriber: X23SwitchConfigSubscriber) {
            x23SwitchConfigSubscriber = subscriber
        }

        /**
         * Only init sets this; an on* call made before init throws on the worker when this is
         * read, so the record is dropped with a log line.
         */
        private lateinit var x23SwitchConfigSubscriber: X23SwitchConfigSubscriber
        /**上传 uuid，与本日志做联系 */
        private val uuid: String = X23Facade.getSessionId()

        // 触发
        fun onStart() {
            // Written on the calling thread before any switch check, so it appears even when the
            // start record is not sent.
            LogUtils.i("App启动")
            Thread {
                // The type goes in as text: 0 becomes "0", and the other methods pass "1000", "16"
                // and "15".
                if (x23SwitchConfigSubscriber.isMainEnable() && x23SwitchConfigSubscriber.isTypeEnable(X23_TYPE_APP_START.toString())) {

                    val startAppModel = X23AppStartModel()
                    startAppModel.sid = uuid
                    X23Facade.logModel(startAppModel, null)
                }
            }.apply {
                name = "x23_thread_onAppStart"
                // Installed before start() so that a failure in the check or in logging ends only
                // this worker and is logged.
                uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e ->
                    Log.e(TAG, "[${t.name}] - ${e.message}", e)
                }
            }.start()
        }

        /**
         * Follows the same flow as onStart with the exit type, and it returns without waiting for
         * the record to be logged.
         */
        fun onExit() {
            Thread {
                if (x23SwitchConfigSubscriber.isMainEnable() && x23SwitchConfigSubscriber.isTypeEnable(X23_TYPE_APP_EXIT.toString())) {

                    val exitAppModel = X23AppExitModel()
                    exitAppModel.sid = uuid
                    X23Facade.logModel(exitAppModel, null)
                }
            }.apply {
                name = "x23_thread_onAppExit"
                uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e ->
                    Log.e(TAG, "[${t.name}] - ${e.message}", e)
                }
            }.start()
        }

        /**
         * Foreground and background records run on separate threads, so rapid switching can log
         * them in either order.
         */
        fun onForeground() {
            Thread {
                if (x23SwitchConfigSubscriber.isMainEnable() && x23SwitchConfigSubscriber.isTypeEnable(X23_TYPE_APP_FOREGROUND.toString())) {

                    val foreground = X23AppForeground()
                    foreground.sid = uuid
                    X23Facade.logModel(foreground, null)
                }
            }.apply {
                name = "x23_thread_onAppForeground"
                uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e ->
                    Log.e(TAG, "[${t.name}] - ${e.message}", e)
                }
            }.start()
        }

        fun onBackground() {
            Thread {
                if (x23SwitchConfigSubscriber.isMainEnable() && x23SwitchConfigSubscriber.isTypeEnable(X23_TYPE_APP_BACKGROUND.toString())) {

                    val background = X23AppBackground()
                    background.sid = uuid
                    X23Facade.logModel(background, null)
                }
            }.apply {
                name = "x23_thread_onAppBackground"
                uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e ->
                    Log.e(TAG, "[${t.name}] - ${e.message}", e)
                }
            }.start()
        }
    }

    /**
     * Each model only reports its type number, matching the constant that its sending method
     * checks.
     */
    internal class X23AppStartModel : BaseFModel() {

        override fun getX23Type(): Int {
            return X23_TYPE_APP_START
        }
    }

    internal class X23AppExitModel : BaseFModel() {

        override fun getX23Type(): Int {
            return X23_TYPE_APP_EXIT
        }
    }

    internal class X23AppBackground : BaseFModel() {

        override fun getX23Type(): Int {
            return X23_TYPE_APP_BACKGROUND
        }
    }

    internal class X23AppForeground : BaseFModel() {

        override fun getX23Type(): Int {
            return X23_TYPE_APP_FOREGROUND
        }
    }
}
