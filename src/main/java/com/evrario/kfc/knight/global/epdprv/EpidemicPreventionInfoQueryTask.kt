/*
 * Fetches the rider's stored health info and today's report status with a form-encoded POST to
 * /rider/gethealthinfo.
 */
package com.evrario.kfc.knight.global.epdprv

import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.QueryMap

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class EpidemicPreventionInfoQueryTask: KnightRxHttpTask<EpidemicPreventionInfoQueryTask.Service>() {
    interface Service {
        /**
         * Retrofit resolves this path against the BASE_HTTP_URL given to createService.
         */
        @POST("/rider/gethealthinfo")
        @FormUrlEncoded
        fun query(@QueryMap urlParams: Map<String, String>, @FieldMap formParams: Map<String, String>): Observable<MotherModel<EpidemicPreventionQueryResult>>
    }

    /**
     * Null here; this task builds and starts its request in doRequestData.
     */
    override fun doRequestObservable(): Observable<*>? {
        return null
    }

    /**
     * Sends the task's own urlParams and formParams unchanged, performs the call on the IO
     * scheduler and delivers results on the main thread, where KnightCommonSubscriber hands them
     * to the listener.
     */
    override fun doRequestData(listener: OnSubscriberListener<*>?): Subscription {
        val rxService = createService(NetworkAPIs.BASE_HTTP_URL)
        return rxService.query(urlParams, formParams)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(KnightCommonSubscriber<EpidemicPreventionQueryResult>(listener))
    }
}
