/*
 * Asks the server for a divide value by posting a rider id as a form field, and returns a
 * DivideInfoModel to the listener. The Service comes from createService for BASE_HTTP_URL. The
 * request is subscribed on the IO scheduler, unsubscription also happens there, and the listener
 * is reached on the Android main thread through KnightCommonSubscriber.
 */
package com.evrario.kfc.knight.net.task

import rx.android.schedulers.AndroidSchedulers
import rx.Observable
import rx.schedulers.Schedulers
import rx.Subscription
import com.evrario.kfc.knight.model.DivideInfoModel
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
 * 获取瓜分信息
 */
class GetDivideInfoTask(var riderId: String) : KnightRxHttpTask<GetDivideInfoTask.Service>() {
    override fun doRequestObservable(): Observable<*>? {
        return null
    }

    override fun doRequestData(listener: OnSubscriberListener<*>?): Subscription {
        // riderId is a var, so the value sent is whatever it holds when doRequestData is called,
        // not the value it had at construction.
        getFormParams().put("rider_id", riderId)
        return createService(NetworkAPIs.BASE_HTTP_URL)
            .getDivideValue(getUrlParams(), getFormParams())
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(KnightCommonSubscriber(listener))
    }

    interface Service {
        @POST("/rider/getdividevalue")
        @FormUrlEncoded
        fun getDivideValue(@QueryMap urlParams: MutableMap<String, String>,
                           @FieldMap formParams: MutableMap<String, String>): Observable<MotherModel<DivideInfoModel>>
    }
}
