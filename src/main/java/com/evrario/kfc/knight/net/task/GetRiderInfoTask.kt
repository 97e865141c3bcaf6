/*
 * Retrieves rider information as a RiderInfo by posting to the rider info endpoint with no
 * task-specific form fields. createService supplies the Service for BASE_HTTP_URL. The returned
 * Subscription lets the caller cancel, with unsubscription performed on the IO scheduler while
 * results are observed on the Android main thread.
 */
package com.evrario.kfc.knight.net.task

import rx.android.schedulers.AndroidSchedulers
import rx.Observable
import rx.schedulers.Schedulers
import rx.Subscription
import com.evrario.kfc.knight.model.RiderInfo
import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.QueryMap

class GetRiderInfoTask : KnightRxHttpTask<GetRiderInfoTask.Service>() {
    override fun doRequestObservable(): Observable<*>? {
        return null
    }

    override fun doRequestData(listener: OnSubscriberListener<*>?): Subscription {
        return createService(NetworkAPIs.BASE_HTTP_URL)
                .getRiderInfo(getUrlParams(), getFormParams())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(KnightCommonSubscriber(listener))
    }

    interface Service {
        /**
         * The response body is parsed into MotherModel<RiderInfo>, which KnightCommonSubscriber
         * then passes on to the listener.
         */
        @POST("/rider/kfcgetriderinfo")
        @FormUrlEncoded
        fun getRiderInfo(@QueryMap urlParams: MutableMap<String, String>,
                         @FieldMap formParams: MutableMap<String, String>): Observable<MotherModel<RiderInfo>>
    }
}
