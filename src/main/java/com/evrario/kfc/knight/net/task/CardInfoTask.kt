/*
 * Fetches card information for one order and passes the parsed CardInfoModel, wrapped in
 * MotherModel, to a listener. The order id is the only form field set here. The call runs on the
 * IO scheduler, results arrive on the Android main thread, and the returned Subscription lets the
 * caller stop it.
 */
package com.evrario.kfc.knight.net.task

import rx.android.schedulers.AndroidSchedulers
import rx.Observable
import rx.schedulers.Schedulers
import rx.Subscriber
import rx.Subscription
import com.evrario.kfc.knight.model.CardInfoModel
import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.QueryMap

class CardInfoTask(val orderId: String) : KnightRxHttpTask<CardInfoTask.Service>() {
    override fun doRequestData(listener: OnSubscriberListener<*>?): Subscription {
        addFormParams("order_id", orderId)
        return createService(NetworkAPIs.BASE_HTTP_URL)
                .cardInfo(getUrlParams(), getFormParams())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(KnightCommonSubscriber<CardInfoModel>(listener) as Subscriber<in MotherModel<CardInfoModel>>)
    }

    /**
     * Returns null, so this task offers no Observable; the request only runs through
     * doRequestData.
     */
    override fun doRequestObservable(): Observable<*>? = null

    interface Service {
        @FormUrlEncoded
        @POST("/rider/cardinfo")
        fun cardInfo(@QueryMap urlParams: Map<String, String>, @FieldMap formParams: Map<String, String>): Observable<MotherModel<CardInfoModel>>

    }

}
