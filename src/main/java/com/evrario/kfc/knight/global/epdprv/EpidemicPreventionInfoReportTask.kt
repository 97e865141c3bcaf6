/*
 * Saves the rider's health info with a form-encoded POST to /rider/savehealthinfo, sending five
 * fields of the given EpidemicPreventionInfo; date and is_legal are not sent.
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

/**
 * info is a var, so a caller may replace it before the request starts.
 */
class EpidemicPreventionInfoReportTask(var info: EpidemicPreventionInfo): KnightRxHttpTask<EpidemicPreventionInfoReportTask.Service>() {
    interface Service {
        @POST("/rider/savehealthinfo")
        @FormUrlEncoded
        fun report(@QueryMap urlParams: Map<String, String>, @FieldMap formParams: Map<String, String>): Observable<MotherModel<EpidemicPreventionReportResult>>
    }

    override fun doRequestObservable(): Observable<*>? {
        return null
    }

    override fun doRequestData(listener: OnSubscriberListener<*>?): Subscription {
        // Fields are added just before the request, so they reflect info at that moment; values go
        // as decimal strings, e.g. temperature 36.5f becomes "36.5".
        addFormParams("vaccination", info.vaccination.toString())
        addFormParams("latest_check", info.latest_check.toString())
        addFormParams("latest_check_date", info.latest_check_date.toString())
        addFormParams("health_code", info.health_code.toString())
        addFormParams("temperature", info.temperature.toString())

        val rxService = createService(NetworkAPIs.BASE_HTTP_URL)
        // Network work runs on the IO scheduler and the result reaches the listener on the main
        // thread through KnightCommonSubscriber.
        return rxService.report(urlParams, formParams)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(KnightCommonSubscriber<EpidemicPreventionReportResult>(listener))
    }
}
