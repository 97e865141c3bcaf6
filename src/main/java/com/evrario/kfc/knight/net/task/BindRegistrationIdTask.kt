/*
 * Binds a push registration id to the rider on the server and reports the Boolean result to a
 * listener. The id is read when doRequestData runs and written straight into the form map. It is
 * then posted through the nested Service on the IO scheduler, with results on the main thread.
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

/**
 * registrationId is a var, so it can be changed after construction; the value sent is whatever it
 * holds when doRequestData runs.
 */
class BindRegistrationIdTask(var registrationId: String) : KnightRxHttpTask<BindRegistrationIdTask.Service>() {

    override fun doRequestData(listener: OnSubscriberListener<*>?): Subscription {
        getFormParams().put("registration_id", registrationId)
        return createService(NetworkAPIs.BASE_HTTP_URL).bindRegistrationID(getUrlParams(), getFormParams()).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(KnightCommonSubscriber<Boolean>(listener) as Subscriber<in MotherModel<Boolean>>)
    }

    interface Service {
        @FormUrlEncoded
        @POST("rider/kfcbindpushinfo")
        fun bindRegistrationID(@QueryMap urlParams: Map<String, String>, @FieldMap formParams: Map<String, String>): Observable<MotherModel<Boolean>>
    }

    override fun doRequestObservable(): Observable<*>? = null
}
