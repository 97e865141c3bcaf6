/*
 * Posts the rider's on-duty confirmation for a shop to /rider/confirmonduty through the Retrofit
 * Service. KnightCommonSubscriber then hands the MotherModel<Boolean> result to the listener on
 * the main thread.
 */
package com.evrario.kfc.knight.net.task

import rx.android.schedulers.AndroidSchedulers
import rx.Observable
import rx.schedulers.Schedulers
import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.QueryMap

class ConfirmOnDutyTask(var shopId: String, var isConfirm: String) : KnightRxHttpTask<ConfirmOnDutyTask.Service>() {
    interface Service {
        @FormUrlEncoded
        @POST("/rider/confirmonduty")
        fun confirmOnDuty(@QueryMap urlParams: Map<String, String>,
                          @FieldMap formParams: Map<String, String>): Observable<MotherModel<Boolean>>
    }

    override fun doRequestData(listener: OnSubscriberListener<*>?): rx.Subscription {
        // Both fields are written on each call, and isConfirm goes out unchanged as the type
        // field, so callers must supply the exact string the server expects.
        formParams["shop_id"] = shopId
        formParams["type"] = isConfirm


        //构造Retrofit对象
        val retrofit = createService(NetworkAPIs.BASE_HTTP_URL)
        // The subscription starts at once, runs on the io scheduler and delivers on the main
        // thread; the returned Subscription is the caller's handle to cancel it.
        return retrofit.confirmOnDuty(urlParams, formParams)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(KnightCommonSubscriber(listener))
    }

    override fun doRequestObservable(): Observable<*>? {
        return null
    }
}
