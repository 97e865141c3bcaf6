/*
 * Asks the server for an order's pickup status: doRequestData puts the order id into formParams,
 * sends a form-encoded POST to /rider/getpickupstatus through the Retrofit Service built on
 * NetworkAPIs.BASE_HTTP_URL, runs it on Schedulers.io() and hands the
 * MotherModel<QueryCabinFetchModel> result to KnightCommonSubscriber on the main thread.
 */
package com.evrario.kfc.knight.net.task

import rx.android.schedulers.AndroidSchedulers
import rx.Observable
import rx.Subscription
import com.evrario.kfc.knight.model.QueryCabinFetchModel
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
 * 查询取件task
 */
class QueryCabinFetchStatus(var orderId: String) : KnightRxHttpTask<QueryCabinFetchStatus.Service>() {
    override fun doRequestData(listener: OnSubscriberListener<*>?): Subscription {
        // Indexed assignment on formParams, so calling this twice on the same task overwrites
        // order_id rather than adding a second one.
        formParams["order_id"] = orderId
        return createService(NetworkAPIs.BASE_HTTP_URL).confirmTakeTask(urlParams,formParams)
            .subscribeOn(rx.schedulers.Schedulers.io())
            .unsubscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(KnightCommonSubscriber(listener))
    }

    override fun doRequestObservable(): Observable<*>? {
        // No Observable is offered; the request is issued only by doRequestData.
        return null
    }

    interface Service {
        @FormUrlEncoded
        @POST("/rider/getpickupstatus")
        fun confirmTakeTask(
            @QueryMap urlParams: Map<String, String>,
            @FieldMap formParams: Map<String, String>
        ): Observable<MotherModel<QueryCabinFetchModel>?>
    }
}
