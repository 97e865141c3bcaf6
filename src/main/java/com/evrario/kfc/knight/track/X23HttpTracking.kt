/*
 * Records HTTP traffic reported by PassStatistics as X23HttpModel entries and logs them through
 * X23Facade. init must run first: it stores the switch-config subscriber in a shared field and
 * installs a callback whose three hooks forward to onRequest, onConnectFailed and onResponse. Each
 * handler starts its own named thread and checks the main switch, the type "8" switch and the
 * per-path switch. If all three allow it, the handler builds a model keyed by the track id with a
 * stage code and logs it. Any exception in that thread is only written to Logcat.
 */
package com.evrario.kfc.knight.track

import android.content.Context
import android.util.Log
import com.pelverix.android.pass.restfull.core.PassStatistics
import com.pelverix.android.pass.restfull.core.network.HttpTrackCallback
import com.pelverix.android.x23.conf.subscription.X23SwitchConfigSubscriber
import com.pelverix.x23lib.X23Facade
import org.json.JSONObject
import java.net.URL

class X23HttpTracking {
    companion object {
        private const val TAG = "X23ApiTracking"
        private const val X23_TYPE_API = "8"
        /**
         * All three handlers read this field. If a handler runs before init, the access throws
         * inside the worker thread, and that thread's uncaught-exception handler only logs it.
         */
        private lateinit var x23SwitchConfigSubscriber: X23SwitchConfigSubscriber
        /**
         * This replaces any callback already set on PassStatistics. Calling it again switches the
         * subscriber for every later event.
         */
        fun init(context: Context, subscriber: X23SwitchConfigSubscriber){
           this@Companion.x23SwitchConfigSubscriber = subscriber
            PassStatistics.httpTrackCallback = object:HttpTrackCallback{
                override fun getTrackId(): String {
                    return Tracking.generateTrackId()
                }
                override fun onRequest(
                    trackId: String?,
                    url: String?,
                    method: String?,
                    headers: Map<String, List<String>>?,
                    requestBody: String?
                ) {
                    // The !! assertions throw NullPointerException on the caller's thread if
                    // trackId, url or method arrives null, before any worker thread starts. The
                    // same holds in the two hooks below.
                    X23HttpTracking.onRequest(trackId!!, url!!, method!!, headers, requestBody)
                }
                override fun onConnectFailed(
                    trackId: String?,
                    url: String?,
                    method: String?,
                    headers: Map<String, List<String>>?,
                    requestBody: String?,
                    isTimeoutException: Boolean,
                    exception: Exception?,
                    timestamp: Long
                ) {
                    // The callback's timestamp becomes the cost argument, which ends up unchanged
                    // in the model's ts field.
                    X23HttpTracking.onConnectFailed(
                        trackId!!,
                        url!!,
                        method!!,
                        headers,
                        requestBody,
                        isTimeoutException,
                        exception,
                        timestamp
                    )

                }
                override fun onResponse(
                    trackId: String?,
                    url: String?,
                    method: String?,
                    headers: Map<String, List<String>>?,
                    requestBody: String?,
                    statusCode: Int,
                    responseHeader: Map<String, List<String>>?,
                    responseString: String?,
                    timestamp: Long
                ) {
                    X23HttpTracking.onResponse(
                        trackId!!,
                        url!!,
                        method!!,
                        headers,
                        requestBody,
                        statusCode,
                        responseHeader,
                        responseString,
                        timestamp
                    )
                }
                
            }
        }

        
        fun onRequest(
            trackId: String,
            url: String,
            method: String,
            headers: Map<String, List<String>>?,
            requestBody: String?
        ) {
            // A new thread is started for each event, so the switch checks and logging never block
            // the request path. Because the threads are separate, the three stages of one request
            // are not guaranteed to be logged in order.
            Thread {
                if (x23SwitchConfigSubscriber.isMainEnable() &&
                    x23SwitchConfigSubscriber.isTypeEnable(
                        X23_TYPE_API
                    ) && x23SwitchConfigSubscriber.isApiEnable(URL(url).path)
                ) {
                    val x23HttpModel = X23HttpModel()
                    x23HttpModel.setSid(trackId)
                    // 0: request sent
                    x23HttpModel.s = 0
                    x23HttpModel.makeContent(url, method, headers, requestBody)
                    X23Facade.logModel(x23HttpModel, null)
                }
            }.apply {
                name = "x23_thread_onHttpRequest"
                // The handler only logs, so a failed event is dropped and nothing reaches the
                // caller.
                uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { thread, ex ->
                    Log.e(
                        TAG,
                        "[" + thread.name + "] - " + ex.message,
                        ex
                    )
                }
            }.start()
        }

       
        fun onConnectFailed(
            trackId: String,
            url: String,
            method: String,
            headers: Map<String, List<String>>?,
            requestBody: String?,
            timeout: Boolean,
            e: Exception?,
            cost: Long
        ) {
            Thread {
                if (x23SwitchConfigSubscriber.isMainEnable() &&
                    x23SwitchConfigSubscriber.isTypeEnable(X23_TYPE_API) && x23SwitchConfigSubscriber.isApiEnable(URL(url).path)
                ) {
                    val x23HttpModel = X23HttpModel()
                    x23HttpModel.setSid(trackId)
                    // 2: connection failed; status code 0 marks a timeout, -1 any other failure
                    x23HttpModel.s = 2
                    x23HttpModel.sc = if (timeout) 0 else -1
                    // The message is null when e is null or has no message.
                    x23HttpModel.m = e?.message
                    x23HttpModel.ts = cost
                    x23HttpModel.makeContent(url, method, headers, requestBody)
                    X23Facade.logModel(x23HttpModel, null)
                }
            }.apply {
                name = "x23_thread_onHttpConnectFailed"
                uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { thread, throwable ->
                    Log.e(
                        TAG,
                        "[" + thread.name + "] - " + throwable.message,
                        throwable
                    )
                }
            }.start()
        }

       
        fun onResponse(
            trackId: String,
            url: String,
            method: String,
            headers: Map<String, List<String>>?,
            requestBody: String?,
            statusCode: Int,
            responseHeader: Map<String, List<String>>?,
            responseString: String?,
            cost: Long
        ) {
            // This handler uses the same switch checks as onRequest, then adds the status code,
            // the cost and the response details.
            Thread {
                if (x23SwitchConfigSubscriber.isMainEnable() &&
                    x23SwitchConfigSubscriber.isTypeEnable(
                        X23_TYPE_API
                    ) && x23SwitchConfigSubscriber.isApiEnable(URL(url).path)
                ) {
                    val x23HttpModel = X23HttpModel()
                    x23HttpModel.setSid(trackId)
                    // 1: response received
                    x23HttpModel.s = 1
                    x23HttpModel.sc = statusCode
                    x23HttpModel.ts = cost
                    x23HttpModel.makeContent(url, method, headers, requestBody)

                    // a non-JSON body is ignored here
                    responseString?.let {
                        try {
                            val jsonObject = JSONObject(it)
                            // For the body {"errno":1002}, i becomes "1002", and a numeric string
                            // such as "12" also parses. A non-numeric errno, a JSON array or plain
                            // text throws, and the catch leaves i unset.
                            if (jsonObject.has("errno")) {
                                x23HttpModel.i = jsonObject.getInt("errno").toString()
                            }
                        } catch (e: Exception) {

                        }
                    }
                    // The path is parsed a second time here. The raw body and response headers are
                    // attached only when the per-path switch allows it, and res_data holds null
                    // when there was no body.
                    if (x23SwitchConfigSubscriber.isApiIncludeResponse(URL(url).path)) {
                        x23HttpModel.setExt(
                            mutableMapOf<String, Any?>(
                                "res_data" to responseString,
                                "res_header" to responseHeader
                            ) as Map<String, Any>
                        )
                    }

                    // The model is logged whether or not the errno parse succeeded.
                    X23Facade.logModel(x23HttpModel, null)
                }
            }.apply {
                name = "x23_thread_onHttpResponse"
                uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { thread, throwable ->
                    Log.e(
                        TAG,
                        "[" + thread.name + "] - " + throwable.message,
                        throwable
                    )
                }
            }.start()
        }
    }
}
