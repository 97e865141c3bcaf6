/*
 * Sends exposure and click events built from an ExposureEventTrackingModel. init stores the switch
 * subscriber; onExposure and onEvent each start a named worker that checks the main switch and its
 * own type switch, moves the caller's four fields into an exposure or event record and logs it.
 * Exceptions on the worker are only written to the Android log.
 */
package com.evrario.kfc.knight.track

import android.content.Context
import android.util.Log
import com.pelverix.android.x23.conf.subscription.X23SwitchConfigSubscriber
import com.pelverix.x23lib.X23Facade

/**
 * 曝光、点击事件模型
 */
class X23ExposureEventTracking {
    companion object {
        private const val X23_TYPE_EXPOSURE = "110"
        private const val X23_TYPE_EVENT = "111"
        private const val TAG = "X23ExpoEvtTracking"

        /**
         * Only init sets this; calling onExposure or onEvent first makes the worker throw on this
         * read, so the event is dropped with a log line.
         */
        private lateinit var x23SwitchConfigSubscriber: X23SwitchConfigSubscriber

        fun init(context: Context, subscriber: X23SwitchConfigSubscriber) {
            x23SwitchConfigSubscriber = subscriber
        }
        // 触发
        fun onExposure(model: ExposureEventTrackingModel) {
            Thread {
                // The caller's model is read here on the worker, not at call time, so changes made
                // to it after the call can show up in the record.
                if (x23SwitchConfigSubscriber.isMainEnable() && x23SwitchConfigSubscriber.isTypeEnable(X23_TYPE_EXPOSURE)) {
                    val expoModel = X23ExposureModel()
                    expoModel.c = model.c
                    expoModel.positionId = model.positionId
                    expoModel.id = model.id
                    expoModel.abVersion = model.abVersion
                    X23Facade.logModel(expoModel, null)
                }
            }.apply {
                name = "x23_thread_onExposure"
                uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e ->
                    Log.e(TAG, "[${t.name}] - ${e.message}", e)
                }
            }.start()
        }

        /**
         * Follows onExposure, but is checked against type "111" and logged as an event record.
         */
        fun onEvent(model: ExposureEventTrackingModel) {
            Thread {
                if (x23SwitchConfigSubscriber.isMainEnable() && x23SwitchConfigSubscriber.isTypeEnable(X23_TYPE_EVENT)) {
                    val eventModel = X23EventModel()
                    eventModel.c = model.c
                    eventModel.positionId = model.positionId
                    eventModel.id = model.id
                    eventModel.abVersion = model.abVersion

                    X23Facade.logModel(eventModel, null)
                }
            }.apply {
                name = "x23_thread_onEvent"
                uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e ->
                    Log.e(TAG, "[${t.name}] - ${e.message}", e)
                }
            }.start()
        }
    }
}
