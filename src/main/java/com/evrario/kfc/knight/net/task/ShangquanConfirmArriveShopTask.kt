/*
 * Confirms arrival at a shop for one or more orders by POSTing order_ids, shop_id and confirm to
 * /rider/arriveshoporder. doRequestData first fills formParams, then takes one of two paths: on
 * Android 6.0 it builds an HttpEngine and handles the OkHttp Callback itself, posting each
 * listener call onto the top activity's UI thread; on any other version it uses the Retrofit
 * Service with the io/main-thread Rx chain and KnightCommonSubscriber. Both paths read the same
 * formParams, so the fields must be added before the branch.
 */
package com.evrario.kfc.knight.net.task

import android.os.Build
import rx.android.schedulers.AndroidSchedulers
import rx.Observable
import rx.schedulers.Schedulers
import rx.Subscription
import com.evrario.kfc.knight.KFCKnightApplication
import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.http.HttpEngine
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener
import com.pelverix.android.foundation.utils.GsonUtils
import java.io.IOException
import java.nio.charset.Charset
import java.util.UUID
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import okio.Buffer
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.QueryMap

class ShangquanConfirmArriveShopTask(var orderIds:String?,var shopId:String?,var isConfirm:Boolean = false): KnightRxHttpTask<ShangquanConfirmArriveShopTask.Service>() {

    override fun doRequestData(listener: OnSubscriberListener<Any>?): Subscription {
        // Null or empty orderIds leaves order_ids out of the form entirely; shopId below follows
        // the same rule.
        if (!orderIds.isNullOrEmpty()){
            formParams.put("order_ids",orderIds)
        }
        if (!shopId.isNullOrEmpty()){
            formParams.put("shop_id",shopId)
        }
        // isConfirm false sends confirm=1 and true sends confirm=2, so the default false gives 1.
        this.addFormParams("confirm", if (!isConfirm) "1" else "2")
        // On API 23 the request goes through HttpEngine directly instead of Retrofit/Rx
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            val store = createCookieStore()
            // Each call builds a new engine with 5-second connect, read and write timeouts and the
            // cookie jar returned by createCookieStore.
            val builder = HttpEngine.Builder(NetworkAPIs.BASE_HTTP_URL)
                .setConnectTimeoutInSec(5)
                .setReadTimeoutInSec(5)
                .setWriteTimeoutInSec(5)
                .cookieJar(store)

            val httpEngine = builder.build()
            // onStart runs on the calling thread, before the request is handed to the engine.
            listener?.onStart()
            val callBack = object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // OkHttp callbacks arrive off the main thread, so listener calls are posted to
                    // the top activity; when there is no top activity, the listener hears nothing.
                    KFCKnightApplication.getInstance().topActivity?.runOnUiThread {
                        listener?.onFailure(e)
                        listener?.onFinish()
                    }
                }

                override fun onResponse(call: Call, response: Response) {
                    if (response.code() == 200) {
                        val source = response.body()?.source()
                        // Requesting Long.MAX_VALUE bytes makes okio load the whole body into the
                        // source's buffer, which is then read as one UTF-8 string.
                        source?.request(java.lang.Long.MAX_VALUE)
                        val buffer: Buffer? = source?.buffer()
                        val jsonString: String? = buffer?.readString(Charset.forName("UTF-8"))
                        try {
                            // Parses into a raw MotherModel, so the payload type is not kept. A
                            // parse failure posts onFailure to the UI thread, and onFinish is
                            // still posted afterwards.
                            val t = GsonUtils.fromJson(jsonString, MotherModel::class.java)
                            KFCKnightApplication.getInstance().topActivity?.runOnUiThread{
                                listener?.onSuccess(t)
                            }
                        } catch (e: Exception) {
                            KFCKnightApplication.getInstance().topActivity?.runOnUiThread{
                                listener?.onFailure(e)
                            }
                        }
                    } else {
                        // Any status other than 200 reports onFailure with a null exception and
                        // leaves the body unread.
                        KFCKnightApplication.getInstance().topActivity?.runOnUiThread{
                            listener?.onFailure(null)
                        }
                    }
                    // Posted after the success or failure post, so onFinish runs last on the UI
                    // thread for every response that reaches onResponse.
                    KFCKnightApplication.getInstance().topActivity?.runOnUiThread{
                        listener?.onFinish()
                    }
                }
            }

            // The first argument is a new random UUID string on each call, and the full URL is the
            // path appended to NetworkAPIs.BASE_HTTP_URL.
            val doGet = httpEngine.httpFormPost(
                UUID.randomUUID().toString(),
                NetworkAPIs.BASE_HTTP_URL + "/rider/arriveshoporder",
                null,
                formParams,
                callBack
            )

            return object : Subscription {
                override fun isUnsubscribed(): Boolean {
                    return false
                }

                override fun unsubscribe() {
                }

            }
        } else {
            return createService(NetworkAPIs.BASE_HTTP_URL)
                .confirmArrive(urlParams, formParams)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(KnightCommonSubscriber(listener))
        }
    }

    override fun doRequestObservable(): Observable<*>? {
        return null
    }

    interface Service{
        @FormUrlEncoded
        @POST("/rider/arriveshoporder")
        fun confirmArrive(
            @QueryMap urlParams:Map<String,String>,
            @FieldMap formParams:Map<String,String>): Observable<MotherModel<Boolean>?>
    }
}
