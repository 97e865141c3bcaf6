/*
 * Asks the needfacecheck endpoint on the main base URL whether a rider must pass a face check, and
 * parses the answer into a NeedCheckModel. doRequestData adds rider_id to the inherited form
 * parameters and sends urlParams and formParams as a URL-encoded POST through the Retrofit
 * Service. The call runs on an IO thread, and results reach the listener on the Android main
 * thread.
 */
package com.evrario.kfc.knight.auth.task

import rx.android.schedulers.AndroidSchedulers
import rx.Observable

import com.evrario.kfc.knight.auth.model.NeedCheckModel
import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.QueryMap

class NeedFaceCheckTask(val riderId: String) : KnightRxHttpTask<NeedFaceCheckTask.Service>() {

    interface Service {
        @FormUrlEncoded
        @POST("/rider/needfacecheck")
        fun checkCredit(@QueryMap urlParams: MutableMap<String, String?>,
                        @FieldMap formParams: MutableMap<String, String?>): Observable<MotherModel<NeedCheckModel>>
    }

    override fun doRequestData(listener: OnSubscriberListener<*>): rx.Subscription {
        addFormParams("rider_id", riderId)
        return createService(NetworkAPIs.BASE_HTTP_URL)
                .checkCredit(urlParams, formParams)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(KnightCommonSubscriber(listener))
    }

    /**
     * Gives no observable form, so results come only through the subscription from doRequestData.
     */
    override fun doRequestObservable(): Observable<*>? {
        return null
    }
}
