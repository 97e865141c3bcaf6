/*
 * Sends a supplement request for one order. The order id, status and reason given to the
 * constructor become form fields, and doRequestData posts them with the URL params through
 * ServiceApi.supplementOrder. The call is subscribed on the IO scheduler, and its result reaches
 * the caller's listener on the Android main thread through KnightCommonSubscriber.
 */
package com.evrario.kfc.knight.net.task

import rx.Observable
import rx.Subscription
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers
import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpTask
import com.evrario.kfc.knight.net.NetworkAPIs
import com.evrario.kfc.knight.net.ServiceApi
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener

class SupplementOrderTask(orderId: String,
                  orderStatus:String,
                  reason:String) : KnightRxHttpTask<ServiceApi>() {
    /**
     * The fields are added at construction, so they are already present whenever doRequestData
     * runs.
     */
    init {
        addFormParams("order_id", orderId)
        addFormParams("order_status", orderStatus)
        addFormParams("reason", reason)
    }

    override fun doRequestData(listener: OnSubscriberListener<*>?): Subscription {
        return createService(NetworkAPIs.BASE_HTTP_URL)
                .supplementOrder(getUrlParams(), getFormParams())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(KnightCommonSubscriber(listener))
    }

    override fun doRequestObservable(): Observable<*>? {
        return null
    }
}
