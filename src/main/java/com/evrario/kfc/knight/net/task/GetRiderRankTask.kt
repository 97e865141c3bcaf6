/*
 * Fetches the rider's rank. A Retrofit GET interface declares the endpoint, and doRequestData
 * builds it against the BASE_YUMC_HTTP_URL base and passes urlParams as query parameters. It then
 * hands the reply to KnightCommonSubscriber, which forwards it to the caller's listener on the
 * main thread.
 */
package com.evrario.kfc.knight.net.task

import rx.android.schedulers.AndroidSchedulers
import rx.Observable
import rx.schedulers.Schedulers
import rx.Subscription

import com.evrario.kfc.knight.model.RiderRank
import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener

import retrofit2.http.GET
import retrofit2.http.QueryMap

/**
 * 配送员等级信息拉取请求
 */
class GetRiderRankTask : KnightRxHttpTask<GetRiderRankTask.Service>() {

    /**
     * The payload type is nullable, so listeners must handle a wrapper that carries no rank.
     */
    interface Service {
        @GET("/rider/getRiderRank")
        fun getRiderRank(@QueryMap params: Map<String, String>): Observable<MotherModel<RiderRank?>>
    }

    override fun doRequestObservable(): Observable<*>? {
        return null
    }

    override fun doRequestData(listener: OnSubscriberListener<*>): Subscription {
        // This is a GET with no body, so only urlParams are sent. Unlike the other tasks here, it
        // targets the YUMC base URL.
        val observable = createService(NetworkAPIs.BASE_YUMC_HTTP_URL)
                .getRiderRank(urlParams)
        return observable
                .subscribeOn(Schedulers.io())//上面代码块运行在新建的线程中
                .unsubscribeOn(Schedulers.io())  //下面代码块运行在新建的线程中
                .observeOn(AndroidSchedulers.mainThread())   //最后指定这段代码运行在主线程
                .subscribe(KnightCommonSubscriber(listener))  //链接订阅者，封装后的解析线程在新建的线程中
    }
}
