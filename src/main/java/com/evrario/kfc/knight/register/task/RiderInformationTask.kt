/*
 * Fetches rider information by posting the task's current URL and form parameters and parsing the
 * reply as a CompleteInfoModel inside MotherModel. The call runs on the IO scheduler and
 * unsubscribes there too. KnightCommonSubscriber forwards the outcome to the listener on the
 * Android main thread. This class adds no parameters of its own, so the request carries only what
 * was added to the task before doRequestData.
 */
package com.evrario.kfc.knight.register.task

import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.evrario.kfc.knight.register.model.CompleteInfoModel
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.QueryMap
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class RiderInformationTask: KnightRxHttpTask<RiderInformationTask.Service>() {
    override fun doRequestData(listener: OnSubscriberListener<*>): Subscription {
        return createService(NetworkAPIs.BASE_HTTP_URL).getRiderInformation(getUrlParams(), getFormParams())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(KnightCommonSubscriber(listener))
    }

    /**
     * Returns null, so this task has no Observable form.
     */
    override fun doRequestObservable(): Observable<*>? {
        return null
    }

    interface Service {
        @POST("/rider/getriderinformation")
        @FormUrlEncoded
        fun getRiderInformation(@QueryMap urlParams: Map<String, String>, @FieldMap formParams: Map<String, String>): Observable<MotherModel<CompleteInfoModel>>
    }
}
