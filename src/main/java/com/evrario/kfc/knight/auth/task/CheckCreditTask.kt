/*
 * Sends a rider's ID-credit string to the checkIdcredit endpoint as a JSON body and reports the
 * outcome to a listener. doRequestData puts the value into the inherited jsonBody, builds the
 * Retrofit Service on the YUMC base URL, and subscribes so the call runs on an IO thread while
 * results arrive on the Android main thread.
 */
package com.evrario.kfc.knight.auth.task

import rx.android.schedulers.AndroidSchedulers
import rx.Observable

import com.evrario.kfc.knight.extensions.toRequestBody
import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpJsonTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST

class CheckCreditTask(private val idCredit: String) : KnightRxHttpJsonTask<CheckCreditTask.Service>() {

    interface Service {
        @POST("/rider/checkIdcredit")
        fun checkCredit(@Body body : RequestBody) : Observable<MotherModel<Any>>
    }

    override fun doRequestData(listener: OnSubscriberListener<*>): rx.Subscription {
        jsonBody.put("idcredit", idCredit)
        return createService(NetworkAPIs.BASE_YUMC_HTTP_URL)
                .checkCredit(jsonBody.toRequestBody())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(KnightCommonSubscriber(listener))
    }

    /**
     * Gives no observable form, so results of this task come only through the subscription built
     * in doRequestData.
     */
    override fun doRequestObservable(): Observable<*>? {
        return null
    }
}
