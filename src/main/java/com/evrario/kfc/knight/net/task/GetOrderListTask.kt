/*
 * Loads the unfinished order list with a form POST that adds no fields of its own, so only what
 * the base task already holds in its URL and form maps is sent. The OrderUnfinishList reply
 * reaches the listener on the Android main thread after the request runs on the IO scheduler.
 */
package com.evrario.kfc.knight.net.task

import rx.android.schedulers.AndroidSchedulers
import rx.Observable
import rx.schedulers.Schedulers
import rx.Subscription
import com.evrario.kfc.knight.model.OrderUnfinishList
import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.QueryMap

class GetOrderListTask : KnightRxHttpTask<GetOrderListTask.Service>() {
    override fun doRequestObservable(): Observable<*>? {
        return null
    }

    /**
     * 获取全部未完成订单 无参数
     */
    override fun doRequestData(listener: OnSubscriberListener<*>?): Subscription {
        // The Service is built against BASE_HTTP_URL, and the chain subscribes a
        // KnightCommonSubscriber that wraps the listener passed in.
        return createService(NetworkAPIs.BASE_HTTP_URL)
                .getOrderList(getUrlParams(), getFormParams())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(KnightCommonSubscriber(listener))
    }
    interface Service {
        @POST("/rider/stunfinishlist")
        @FormUrlEncoded
        fun getOrderList(@QueryMap urlParams: MutableMap<String, String>,
                          @FieldMap formParams: MutableMap<String, String>): Observable<MotherModel<OrderUnfinishList>>
    }


}
