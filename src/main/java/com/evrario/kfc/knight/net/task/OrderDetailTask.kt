/*
 * Requests one order's detail through the shared ServiceApi interface. The order id is put into
 * the form once, at construction. Each doRequestData call sends urlParams and formParams to
 * requestOrderDetail and delivers the reply to the listener on the main thread.
 */
package com.evrario.kfc.knight.net.task

import rx.android.schedulers.AndroidSchedulers
import rx.Observable
import rx.schedulers.Schedulers
import rx.Subscription

import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpTask
import com.evrario.kfc.knight.net.NetworkAPIs
import com.evrario.kfc.knight.net.ServiceApi
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener

/**
 * 订单详情请求
 */
class OrderDetailTask(orderId: String) : KnightRxHttpTask<ServiceApi>() {
    /**
     * order_id is added here, not in doRequestData, so it is already in formParams when any run
     * starts.
     */
    init {
        addFormParams("order_id", orderId)
    }

    override fun doRequestObservable(): Observable<*>? {
        return null
    }

    override fun doRequestData(listener: OnSubscriberListener<*>): Subscription {
        val api = createService(NetworkAPIs.BASE_HTTP_URL)
        return api.requestOrderDetail(urlParams, formParams)
                .subscribeOn(Schedulers.io())//上面代码块运行在新建的线程中
                .unsubscribeOn(Schedulers.io())  //下面代码块运行在新建的线程中
                .observeOn(AndroidSchedulers.mainThread())   //最后指定这段代码运行在主线程
                .subscribe(KnightCommonSubscriber(listener))  //链接订阅者，封装后的解析线程在新建的线程中
    }
}
