/*
 * Confirms an order pickup by form-posting order_id, order_status and is_force_pick to
 * /rider/pickuporder, with the result read as MotherModel<PickupOrderRstInfo>. On API 23 it skips
 * Retrofit, posts through a dedicated HttpEngine and moves each listener callback to the top
 * activity's UI thread itself. On other levels the Service from createService runs and
 * KnightCommonSubscriber forwards results. Both paths send the same formParams, filled at the top
 * of doRequestData.
 */
package com.evrario.kfc.knight.net.task

import android.os.Build
import rx.android.schedulers.AndroidSchedulers
import rx.Observable
import rx.schedulers.Schedulers
import com.evrario.kfc.knight.KFCKnightApplication
import com.evrario.kfc.knight.model.PickupOrderRstInfo
import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.http.HttpEngine
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener
import com.pelverix.android.foundation.utils.GsonUtils
import com.google.gson.reflect.TypeToken
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.QueryMap
import java.io.IOException
import java.nio.charset.Charset
import java.util.UUID

/**
 * All three values are sent as strings exactly as given; isForcePick defaults to "0".
 */
class ConfirmTakeOrderTask(var orderId: String, var orderStatus: String, var isForcePick: String = "0") : KnightRxHttpTask<ConfirmTakeOrderTask.Service>() {
    interface Service {
        @FormUrlEncoded
        @POST("/rider/pickuporder")
        fun confirmTakeTask(@QueryMap urlParams: Map<String, String>,
                            @FieldMap formParams: Map<String, String>): Observable<MotherModel<PickupOrderRstInfo>>
    }

    override fun doRequestData(listener: OnSubscriberListener<Any>?): rx.Subscription {
        // These are assigned, not added, on every call, so changing the vars before a repeat call
        // sends the new values.
        formParams["order_id"] = orderId
        formParams["order_status"] = orderStatus
        formParams["is_force_pick"] = isForcePick

        // Android 6.0 单独处理
        if (Build.VERSION.SDK_INT == 23) {
            // A new engine per call, with 5-second connect, read and write timeouts and the cookie
            // store from createCookieStore.
            val engine = HttpEngine.Builder(NetworkAPIs.BASE_HTTP_URL)
                    .setConnectTimeoutInSec(5)
                    .setReadTimeoutInSec(5).setWriteTimeoutInSec(5)
                    .cookieJar(createCookieStore())
                    .build()
            // Called directly on the caller's thread; every later listener call is posted through
            // the top activity's runOnUiThread.
            listener?.onStart()
            engine.httpFormPost(UUID.randomUUID().toString(), NetworkAPIs.BASE_HTTP_URL + ("/rider/pickuporder"), null, formParams, object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // With no top activity the block is skipped, and the listener hears neither
                    // the failure nor onFinish.
                    KFCKnightApplication.getInstance().topActivity?.runOnUiThread {
                        listener?.onFailure(e)
                        listener?.onFinish()
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    when (response.code()) {
                        200 -> {
                            // Reads the whole body into a buffer and decodes it as UTF-8; a null
                            // body or source makes json null through the safe calls.
                            val json = response.body()?.source()?.let { it.request(java.lang.Long.MAX_VALUE); it }?.buffer()?.readString(Charset.forName("UTF-8"))
                            try {
                                // The full generic type, so data is read as PickupOrderRstInfo.
                                val result = GsonUtils.fromJson<MotherModel<PickupOrderRstInfo>>(json, object : TypeToken<MotherModel<PickupOrderRstInfo>>() {}.type)
                                // This post is reached only when parsing did not throw, so a
                                // response produces onSuccess or onFailure, never both.
                                KFCKnightApplication.getInstance().topActivity?.runOnUiThread {
                                    listener?.onSuccess(result)
                                }

                            } catch (e: Exception) {
                                // Parse errors are posted to the UI thread. Any code
                                // other than 200 reports a null error.
                                KFCKnightApplication.getInstance().topActivity?.runOnUiThread {
                                    listener?.onFailure(e)
                                }
                            }
                        }
                        else -> KFCKnightApplication.getInstance().topActivity?.runOnUiThread {
                            listener?.onFailure(null)
                        }
                    }
                    // A separate post after the result, so onFinish follows onSuccess or onFailure
                    // for any status code.
                    KFCKnightApplication.getInstance().topActivity?.runOnUiThread {
                        listener?.onFinish()
                    }
                }
            })
            // Not connected to the engine request: it always reports not unsubscribed, and its
            // unsubscribe body is empty.
            return object : rx.Subscription {
                override fun isUnsubscribed(): Boolean {
                    return false
                }

                override fun unsubscribe() {

                }
            }
        } else {
            //构造Retrofit对象
            val retrofit = createService(NetworkAPIs.BASE_HTTP_URL)
            // The chain subscribes immediately, running on Schedulers.io() and delivering on AndroidSchedulers.mainThread().
            return retrofit.confirmTakeTask(urlParams, formParams)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(KnightCommonSubscriber(listener))
        }
    }

    /**
     * Returns null; requests go only through doRequestData.
     */
    override fun doRequestObservable(): Observable<*>? {
        return null
    }
}
