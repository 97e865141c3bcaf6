/*
 * Posts a form-encoded request to /rider/endacceptorder carrying only the confirm flag, runs it on
 * Schedulers.io() and passes the MotherModel<Boolean> result to the listener on the main thread
 * through KnightCommonSubscriber.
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

class StartDeliveryTask(var isReConfirm: Boolean = false): KnightRxHttpTask<StartDeliveryTask.Service>() {

    override fun doRequestData(listener: OnSubscriberListener<*>?): Subscription {
        // isReConfirm false sends confirm=1 and true sends confirm=2, so a task built with no
        // argument sends 1.
        addFormParams("confirm", if (!isReConfirm) "1" else "2")
        return createService(NetworkAPIs.BASE_HTTP_URL).startDelivery(urlParams, formParams).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
            KnightCommonSubscriber(listener))
    }

    /**
     * Returns null; this task is run only through the subscription that doRequestData returns.
     */
    override fun doRequestObservable(): Observable<*>? {
        return null
    }

    interface Service {
        /**
         * 开始配送
         */
        @FormUrlEncoded
        @POST("/rider/endacceptorder")
        fun startDelivery(@QueryMap urlParams: Map<String, String>, @FieldMap formParams: Map<String, String>): Observable<MotherModel<Boolean>?>
    }

}
