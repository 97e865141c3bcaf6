/*
 * Posts the task's URL and form parameters to the getcitysupplierstation endpoint and hands the
 * parsed BaseInfoModel reply to a listener. doRequestData builds the Retrofit service on the base
 * URL and runs the call on the IO scheduler. Unsubscription also happens on the IO scheduler.
 * KnightCommonSubscriber then delivers the outcome on the Android main thread.
 */
package com.evrario.kfc.knight.register.task

import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.evrario.kfc.knight.register.model.BaseInfoModel
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.QueryMap
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class BaseInfoTask : KnightRxHttpTask<BaseInfoTask.Service>() {
    override fun doRequestData(listener: OnSubscriberListener<*>): Subscription {
        return createService(NetworkAPIs.BASE_HTTP_URL).getBaseInfo(getUrlParams(), getFormParams())
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(KnightCommonSubscriber(listener))
    }

    /**
     * Returns null, so this task offers no Observable form of its request.
     */
    override fun doRequestObservable(): Observable<*>? {
        return null
    }

    interface Service {
        /**
         * The leading slash makes Retrofit resolve this path from the host root of BASE_HTTP_URL
         * and drop any path in the base URL.
         */
        @POST("/rider/getcitysupplierstation")
        @FormUrlEncoded
        fun getBaseInfo(@QueryMap urlParams: Map<String, String>, @FieldMap formParams: Map<String, String>): Observable<MotherModel<BaseInfoModel>>
    }
}
