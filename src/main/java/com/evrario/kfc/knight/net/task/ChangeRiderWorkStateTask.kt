/*
 * Changes a rider's work status at a shop and passes the String result to a listener. The four
 * constructor values are read when doRequestData runs and written into the form map. The call is
 * then posted through the nested Service on the IO scheduler, with results on the Android main
 * thread.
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
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.QueryMap

class ChangeRiderWorkStateTask(var workStatus: String, var shopId: String, var effectTime: String, var sign: String) : KnightRxHttpTask<ChangeRiderWorkStateTask.Service>() {

    override fun doRequestData(listener: OnSubscriberListener<*>?): Subscription {
        getFormParams().put("work_status", workStatus)
        getFormParams().put("shop_id", shopId)
        // effectTime is sent under the key "time", not under a name of its own.
        getFormParams().put("time", effectTime)
        // sign is sent exactly as passed in; no signature is computed here.
        getFormParams().put("sign", sign)
        return createService(NetworkAPIs.BASE_HTTP_URL).changeWorkStatus(getUrlParams(), getFormParams()).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(KnightCommonSubscriber<String>(listener) as Subscriber<in MotherModel<String>>)
    }

    interface Service {
        @FormUrlEncoded
        @POST("/rider/kfcchangeworkstatus")
        fun changeWorkStatus(@QueryMap urlParams: Map<String, String>, @FieldMap formParams: Map<String, String>): Observable<MotherModel<String>>
    }

    /**
     * Returns null, so callers get no Observable here and must use doRequestData.
     */
    override fun doRequestObservable(): Observable<*>? = null
}
