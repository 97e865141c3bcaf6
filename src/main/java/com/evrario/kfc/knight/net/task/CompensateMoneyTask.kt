/*
 * Submits a compensation amount and reason for an order and reports the Boolean result to a
 * listener. It sets its form fields in the constructor and calls the shared ServiceApi.
 * doRequestData then only builds and schedules the call.
 */
package com.evrario.kfc.knight.net.task

import rx.android.schedulers.AndroidSchedulers
import rx.Observable
import rx.schedulers.Schedulers
import rx.Subscriber
import rx.Subscription
import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.evrario.kfc.knight.net.ServiceApi
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener

class CompensateMoneyTask(orderId: String, orderStatus: String, reason: String, money: String) : KnightRxHttpTask<ServiceApi>() {

    /**
     * The constructor arguments are not stored as properties, so these values are fixed once the
     * task is built.
     */
    init {
        addFormParams("order_id", orderId)
        addFormParams("order_status", orderStatus)
        addFormParams("reason", reason)
        addFormParams("money", money)
    }

    override fun doRequestObservable(): Observable<*>? = null

    override fun doRequestData(listener: OnSubscriberListener<*>?): Subscription {
        return createService(NetworkAPIs.BASE_HTTP_URL)
                .compensateMoney(getUrlParams(), getFormParams())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(KnightCommonSubscriber<Boolean>(listener) as Subscriber<in MotherModel<Boolean>>)
    }
}
