/*
 * Fetches the announcement list with a form POST that adds no fields of its own, so only what the
 * base task's URL and form maps hold is sent. The parsed AnounceListModel reaches the listener on
 * the Android main thread after the request runs on the IO scheduler.
 */
package com.evrario.kfc.knight.net.task

import rx.android.schedulers.AndroidSchedulers
import rx.Observable
import rx.schedulers.Schedulers
import rx.Subscription
import com.evrario.kfc.knight.model.AnounceListModel
import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.QueryMap

class GetAnounceTask : KnightRxHttpTask<GetAnounceTask.Service>() {
    override fun doRequestObservable(): Observable<*>? {
        return null
    }

    override fun doRequestData(listener: OnSubscriberListener<*>?): Subscription {
        return createService(NetworkAPIs.BASE_HTTP_URL)
            .getAnounceList(getUrlParams(), getFormParams())
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(KnightCommonSubscriber(listener))
    }

    interface Service {
        /**
         * This path has no leading slash, so Retrofit resolves it relative to the path part of
         * BASE_HTTP_URL rather than from the host root.
         */
        @POST("rider/announcelist")
        @FormUrlEncoded
        fun getAnounceList(@QueryMap urlParams: MutableMap<String, String>,
                           @FieldMap formParams: MutableMap<String, String>): Observable<MotherModel<AnounceListModel>>
    }
}
