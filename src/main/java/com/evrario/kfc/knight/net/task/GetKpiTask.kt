/*
 * Fetches performance figures for a date range by posting begin and end dates as form fields to
 * the KPI endpoint on BASE_YUMC_HTTP_URL, yielding a MyPerformanceModel for the listener. The
 * range comes from the constructor vars as they stand when doRequestData runs. The call executes
 * on the IO scheduler and the result is observed on the Android main thread.
 */
package com.evrario.kfc.knight.net.task

import rx.android.schedulers.AndroidSchedulers
import rx.Observable
import rx.schedulers.Schedulers
import rx.Subscription
import com.evrario.kfc.knight.model.MyPerformanceModel
import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.QueryMap

class GetKpiTask(var beginTime : String,var endTime : String) : KnightRxHttpTask<GetKpiTask.Service>() {
    override fun doRequestObservable(): Observable<*>? {
        return null
    }

    override fun doRequestData(listener: OnSubscriberListener<*>?): Subscription {
        // The strings pass through unchanged, so beginTime and endTime must already be in the form
        // the server takes for begin_date and end_date.
        getFormParams().put("begin_date", beginTime)
        getFormParams().put("end_date", endTime)
        return createService(NetworkAPIs.BASE_YUMC_HTTP_URL)
                .getKpiInfo(getUrlParams(), getFormParams())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(KnightCommonSubscriber(listener))
    }
    interface Service {
        @POST("/rider/kpiinfo")
        @FormUrlEncoded
        fun getKpiInfo(@QueryMap urlParams: MutableMap<String, String>,
                       @FieldMap formParams: MutableMap<String, String>): Observable<MotherModel<MyPerformanceModel>>
    }

}
