/*
 * Reports the dish time for one order by posting its order id as a form field to the
 * feedback-dish-time endpoint, and the server answers with a MotherModel wrapping a Boolean.
 * doRequestData adds the field, builds the Service for BASE_HTTP_URL and subscribes
 * KnightCommonSubscriber around the caller's listener. The network work runs on the IO scheduler
 * and delivery happens on the Android main thread.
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

class FeedbackDishTimeTask(val orderId: String) : KnightRxHttpTask<FeedbackDishTimeTask.Service>() {
    override fun doRequestObservable(): Observable<*>? {
        return null
    }

    override fun doRequestData(listener: OnSubscriberListener<*>?): Subscription {
        addFormParams("order_id", orderId)
        return createService(NetworkAPIs.BASE_HTTP_URL)
                .startDelivery(getUrlParams(), getFormParams())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(KnightCommonSubscriber(listener))
    }

    interface Service {
        @POST("/rider/feedbackdishtime")
        @FormUrlEncoded
        fun startDelivery(@QueryMap urlParams: MutableMap<String, String>,
                          @FieldMap formParams: MutableMap<String, String>): Observable<MotherModel<Boolean>>
    }
}
