/*
 * Sends the rider's arrive-at-shop confirmation as a form POST to /rider/beginacceptorder and
 * reports the outcome to an OnSubscriberListener. doRequestData fills formParams, then picks a
 * transport by SDK level. On API 23 it posts through a separately built HttpEngine and moves each
 * callback onto the top activity's UI thread itself. On other levels the Retrofit Service from
 * createService runs and KnightCommonSubscriber drives the listener.
 */
package com.evrario.kfc.knight.net.task

import android.os.Build
import rx.android.schedulers.AndroidSchedulers
import rx.Observable
import rx.schedulers.Schedulers
import com.evrario.kfc.knight.KFCKnightApplication
import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.http.HttpEngine
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener
import com.pelverix.android.foundation.utils.GsonUtils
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
 * shopId may be null, in which case no shop_id field is written; isReConfirm selects the confirm
 * value.
 */
class ConfirmArriveShopTask(var shopId: String?, var isReConfirm: Boolean = false) : KnightRxHttpTask<ConfirmArriveShopTask.Service>() {
    interface Service {
        @FormUrlEncoded
        @POST("/rider/beginacceptorder")
        fun confirmArrive(@QueryMap urlParams: Map<String, String>,
                          @FieldMap formParams: Map<String, String>): Observable<MotherModel<Boolean>>
    }

    override fun doRequestData(listener: OnSubscriberListener<Any>?): rx.Subscription {
        // Assigned on each call, so a reused task replaces the earlier shop_id instead of adding a
        // second one.
        shopId?.let {
            formParams["shop_id"] = it
        }

        // For example, isReConfirm true sends confirm=2, and the default false sends confirm=1.
        addFormParams("confirm", if (isReConfirm) "2" else "1")
        // Android 6.0 单独处理
        if (Build.VERSION.SDK_INT == 23) {
            // Built fresh on every call, with 5-second connect, read and write timeouts and the
            // cookie store from createCookieStore.
            val engine = HttpEngine.Builder(NetworkAPIs.BASE_HTTP_URL)
                    .setConnectTimeoutInSec(5)
                    .setReadTimeoutInSec(5).setWriteTimeoutInSec(5)
                    .cookieJar(createCookieStore())
                    .build()
            // Called directly on the caller's thread; every later listener call is posted through
            // the top activity's runOnUiThread.
            listener?.onStart()
            engine.httpFormPost(UUID.randomUUID().toString(), NetworkAPIs.BASE_HTTP_URL + ("/rider/beginacceptorder"), null, formParams, object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // With no top activity the safe call skips the block, so the listener gets
                    // neither onFailure nor onFinish.
                    KFCKnightApplication.getInstance().topActivity?.runOnUiThread {
                        listener?.onFailure(e)
                        listener?.onFinish()
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    when (response.code()) {
                        200 -> {
                            // request(Long.MAX_VALUE) buffers the whole body before it is decoded
                            // as UTF-8; a missing body or source leaves json null through the safe
                            // calls.
                            val json = response.body()?.source()?.let { it.request(java.lang.Long.MAX_VALUE); it }?.buffer()?.readString(Charset.forName("UTF-8"))
                            try {
                                // The class of a MotherModel<Boolean> instance is the raw
                                // MotherModel class, so the Boolean type argument is not handed to
                                // the parser.
                                val result = GsonUtils.fromJson(json, MotherModel<Boolean>().javaClass)
                                KFCKnightApplication.getInstance().topActivity?.runOnUiThread {
                                    listener?.onSuccess(result)
                                }

                            } catch (e: Exception) {
                                // A parse failure is reported on the UI thread. A non-200 code
                                // passes a null error.
                                KFCKnightApplication.getInstance().topActivity?.runOnUiThread {
                                    listener?.onFailure(e)
                                }
                            }
                        }
                        else -> KFCKnightApplication.getInstance().topActivity?.runOnUiThread {
                            listener?.onFailure(null)
                        }
                    }
                    // Posted after the success or error post, so onFinish runs after onSuccess or
                    // onFailure for any HTTP status.
                    KFCKnightApplication.getInstance().topActivity?.runOnUiThread {
                        listener?.onFinish()
                    }
                }
            })
            // This handle is not linked to the engine call: isUnsubscribed always returns false
            // and unsubscribe does nothing.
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
            // Work runs on Schedulers.io() and results are delivered through AndroidSchedulers.mainThread().
            // KnightCommonSubscriber forwards them to listener.
            return retrofit.confirmArrive(urlParams, formParams)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(KnightCommonSubscriber(listener))
        }
    }

    /**
     * Returns null; this task is driven only through doRequestData.
     */
    override fun doRequestObservable(): Observable<*>? {
        return null
    }
}
