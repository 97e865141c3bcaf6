/*
 * Retrieves rider organisation information as a RiderOrgInfo with a plain GET to
 * BASE_YUMC_HTTP_URL, sending only the base task's URL parameters as the query string. The call
 * runs on the IO scheduler, and the listener, wrapped in KnightCommonSubscriber, is notified on
 * the Android main thread.
 */
package com.evrario.kfc.knight.net.task

import rx.android.schedulers.AndroidSchedulers
import rx.Observable
import rx.schedulers.Schedulers
import rx.Subscription
import com.evrario.kfc.knight.model.RiderOrgInfo
import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener
import retrofit2.http.GET
import retrofit2.http.QueryMap

class GetRiderOrgInfoTask : KnightRxHttpTask<GetRiderOrgInfoTask.Service>() {
    override fun doRequestObservable(): Observable<*>? {
        return null
    }

    override fun doRequestData(listener: OnSubscriberListener<*>?): Subscription {
        return createService(NetworkAPIs.BASE_YUMC_HTTP_URL)
                .getRiderOrgInfo(getUrlParams())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(KnightCommonSubscriber(listener))
    }

    interface Service {
        @GET("/rider/getRiderOrgInfo")
        fun getRiderOrgInfo(@QueryMap urlParams: MutableMap<String, String>): Observable<MotherModel<RiderOrgInfo>>
    }
}
