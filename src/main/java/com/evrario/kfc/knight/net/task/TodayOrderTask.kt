/*
 * Fetches the rider's order list with a GET to /rider/order/historyOrder on the BASE_YUMC_HTTP_URL
 * host, expecting a MotherModel wrapping a list of TodayOrderItemModel. The request is subscribed
 * on the IO scheduler and observed on the main thread, and the result goes to the caller's
 * listener through KnightCommonSubscriber.
 */
package com.evrario.kfc.knight.net.task

import rx.Observable
import rx.Subscription
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers
import com.evrario.kfc.knight.model.TodayOrderItemModel
import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener
import retrofit2.http.GET

class TodayOrderTask : KnightRxHttpTask<TodayOrderTask.Service>() {

    override fun doRequestData(listener: OnSubscriberListener<*>?): Subscription {
        return createService(NetworkAPIs.BASE_YUMC_HTTP_URL)
                .getTodayOrder()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(KnightCommonSubscriber(listener))
    }

    override fun doRequestObservable(): Observable<*>? {
        return null
    }

    /**
     * createService builds this Retrofit interface, and the request carries no query or form
     * parameters.
     */
    interface Service {
        @GET("/rider/order/historyOrder")
        fun getTodayOrder(): Observable<MotherModel<List<TodayOrderItemModel>>>
    }

}
