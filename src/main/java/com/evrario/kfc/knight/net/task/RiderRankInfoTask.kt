/*
 * Fetches the rider's rank information from /rider/getriderrankinfo as a form-encoded POST and
 * delivers a MotherModel<RiderRankInfo?> to the listener via KnightCommonSubscriber, with the
 * network call on Schedulers.io() and delivery on the main thread.
 */
package com.evrario.kfc.knight.net.task

import rx.android.schedulers.AndroidSchedulers
import rx.Observable
import rx.schedulers.Schedulers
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

class RiderRankInfoTask : KnightRxHttpTask<RiderRankInfoTask.Service>() {

    override fun doRequestData(listener: OnSubscriberListener<*>?): Subscription {
        // Adds no fields of its own: only what urlParams and formParams already hold is sent.
        return createService(NetworkAPIs.BASE_HTTP_URL)
            .checkCredit(urlParams, formParams)
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(KnightCommonSubscriber(listener))

    }

    override fun doRequestObservable(): Observable<*>? {
        return null
    }

    interface Service{
        /**
         * RiderRankInfo is nullable inside MotherModel, so a response may carry no rank payload.
         */
        @FormUrlEncoded
        @POST("/rider/getriderrankinfo")
        fun checkCredit(
            @QueryMap urlParams:Map<String,String>,
            @FieldMap formParams:Map<String,String>
        ):Observable<MotherModel<RiderRankInfo?>>
    }
}
