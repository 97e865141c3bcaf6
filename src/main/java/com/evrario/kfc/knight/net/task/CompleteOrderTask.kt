/*
 * Marks one order complete, sending its id, status and a confirm flag, and reports the Boolean
 * result to a listener. The values come from var properties read when doRequestData runs. The call
 * runs on the IO scheduler, with results on the Android main thread.
 */
package com.evrario.kfc.knight.net.task

import rx.android.schedulers.AndroidSchedulers
import rx.Observable
import rx.schedulers.Schedulers
import rx.Subscriber
import rx.Subscription
import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.QueryMap

class CompleteOrderTask(var orderId: String, var orderStatus: String, var isReConfirm: Boolean) : KnightRxHttpTask<CompleteOrderTask.Service>() {

    override fun doRequestData(listener: OnSubscriberListener<*>?): Subscription {
        getFormParams().put("order_id", orderId)
        getFormParams().put("order_status", orderStatus)
        // "2" marks a repeated confirmation, "1" the first one
        addFormParams("confirm", if (!isReConfirm) "1" else "2")
        return createService(NetworkAPIs.BASE_HTTP_URL).completeOrder(getUrlParams(), getFormParams()).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(KnightCommonSubscriber<Boolean>(listener) as Subscriber<in MotherModel<Boolean>>)
    }

    interface Service {
        @FormUrlEncoded
        @POST("/rider/completeorder")
        fun completeOrder(@QueryMap urlParams: Map<String, String>, @FieldMap formParams: Map<String, String>): Observable<MotherModel<Boolean>>
    }

    /**
     * Returns null, so callers get no Observable here; the request only runs through
     * doRequestData.
     */
    override fun doRequestObservable(): Observable<*>? = null
}
