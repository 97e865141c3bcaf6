/*
 * Asks the server whether the rider is on duty and hands the parsed CheckOndutyModel to a
 * listener. It adds no fields of its own, so the request carries only what getUrlParams and
 * getFormParams already hold. It runs on the IO scheduler, with results on the Android main
 * thread.
 */
package com.evrario.kfc.knight.net.task

import rx.android.schedulers.AndroidSchedulers
import rx.Observable
import rx.schedulers.Schedulers
import rx.Subscriber
import rx.Subscription
import com.evrario.kfc.knight.model.CheckOndutyModel
import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.QueryMap

class CheckOnDutyTask : KnightRxHttpTask<CheckOnDutyTask.Service>() {

    override fun doRequestData(listener: OnSubscriberListener<*>?): Subscription {
        return createService(NetworkAPIs.BASE_HTTP_URL).getAnounceList(getUrlParams(), getFormParams()).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(KnightCommonSubscriber<CheckOndutyModel>(listener) as Subscriber<in MotherModel<CheckOndutyModel>>)
    }

    interface Service {
        @FormUrlEncoded
        @POST("rider/checkonduty")
        fun getAnounceList(@QueryMap urlParams: Map<String, String>, @FieldMap formParams: Map<String, String>): Observable<MotherModel<CheckOndutyModel>>
    }

    override fun doRequestObservable(): Observable<*>? = null
}
