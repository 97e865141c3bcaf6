/*
 * Reports a failed delivery by sending order_id, order_status and reason to the deliveryFail call
 * of the shared ServiceApi. KnightCommonSubscriber delivers the result to the listener on the main
 * thread.
 */
package com.evrario.kfc.knight.net.task

import rx.android.schedulers.AndroidSchedulers
import rx.Observable
import rx.schedulers.Schedulers
import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpTask
import com.evrario.kfc.knight.net.NetworkAPIs
import com.evrario.kfc.knight.net.ServiceApi
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener

class DeliveryFailTask(orderId: String, orderStatus: String, reason: String) :
        KnightRxHttpTask<ServiceApi>() {

    /**
     * The form fields are set once at construction, so every doRequestData call on this instance
     * sends the same values.
     */
    init {
        addFormParams("order_id", orderId)
        addFormParams("order_status", orderStatus)
        addFormParams("reason", reason)
    }

    override fun doRequestData(listener: OnSubscriberListener<*>?): rx.Subscription {

        //构造Retrofit对象
        val retrofit = createService(NetworkAPIs.BASE_HTTP_URL)
        return retrofit.deliveryFail(urlParams, formParams)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(KnightCommonSubscriber(listener))
    }

    override fun doRequestObservable(): Observable<*>? {
        return null
    }
}
