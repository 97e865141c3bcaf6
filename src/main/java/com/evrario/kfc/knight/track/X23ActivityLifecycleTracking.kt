/*
 * Sends a page lifecycle record off the calling thread: init stores the switch subscriber, then
 * each onLifecycle call starts a named worker that checks the main and type switches and, when
 * both are on, logs the state number with the page name.
 */
package com.evrario.kfc.knight.track

import android.content.Context
import android.util.Log
import com.pelverix.android.x23.conf.subscription.X23SwitchConfigSubscriber
import com.pelverix.x23lib.X23Facade
import com.pelverix.x23lib.model.BaseFModel

/**
 * 页面生命周期事件
 */
class X23ActivityLifecycleTracking {
    companion object {
        private const val X23_TYPE_F3 = 3
        private const val TAG = "X23F3Tracking"
        fun init(context: Context, subscriber: X23SwitchConfigSubscriber) {
            x23SwitchConfigSubscriber = subscriber
        }
        /**
         * Only init sets this; if onLifecycle runs first, reading it on the worker throws, the
         * handler logs the error and no record is sent.
         */
        private lateinit var x23SwitchConfigSubscriber: X23SwitchConfigSubscriber
        // 触发
        fun onLifecycle(loadState: PageLifecycle, pageName: String) {
            Thread {
                // The switches are read when the worker runs, not at call time; the type goes in
                // as text, so 3 becomes "3".
                if (x23SwitchConfigSubscriber.isMainEnable() && x23SwitchConfigSubscriber.isTypeEnable(X23_TYPE_F3.toString())) {

                    val f3Model = X23F3Model()
                    f3Model.s = loadState.state
                    f3Model.u = pageName
                    X23Facade.logModel(f3Model, null)
                }
            }.apply {
                name = "x23_thread_f3_onLifecycle"
                uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e ->
                    Log.e(TAG, "[${t.name}] - ${e.message}", e)
                }
            }.start()
        }
    }

    /**
     * state is the number put into the record, e.g. SHOW_DATA sends 7.
     */
    enum class PageLifecycle private constructor(val state: Int) {
        START_CREATE(0),
        CREATED(1),
        DESTORY(2),
        START(3),
        STOP(4),
        SHOW_DATA(7)
    }

    internal class X23F3Model : BaseFModel() {
        /**
         * Both defaults are overwritten by onLifecycle before logging.
         */
        var s: Int = -1
        var u: String = ""

        override fun getX23Type(): Int {
            return X23_TYPE_F3
        }
    }
}
