/*
 * Sends a batch pickup request for one enterprise group and subgroup and reports the Boolean
 * result to a listener. It sets two form fields and builds the call from the nested Service. The
 * work runs on the IO scheduler, and results are delivered on the Android main thread.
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

class BatchFetchTask(val enterpriseGroup: String, val enterpriseSubGroup: String) : KnightRxHttpTask<BatchFetchTask.Service>() {

    override fun doRequestData(listener: OnSubscriberListener<*>?): Subscription {
        addFormParams("enterprise_group", enterpriseGroup)
        addFormParams("enterprise_sub_group", enterpriseSubGroup)
        return createService(NetworkAPIs.BASE_HTTP_URL).startDelivery(getUrlParams(), getFormParams())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(KnightCommonSubscriber<Boolean>(listener) as Subscriber<in MotherModel<Boolean>>)
    }

    /**
     * Returns null, so callers get no Observable from this task; the request only runs through
     * doRequestData.
     */
    override fun doRequestObservable(): Observable<*>? = null

    interface Service {
        @FormUrlEncoded
        @POST("/rider/batchpickuporder")
        fun startDelivery(@QueryMap urlParams: Map<String, String>, @FieldMap formParams: Map<String, String>): Observable<MotherModel<Boolean>>

    }
}
