/*
 * Registers a rider by posting the phone and password given at construction as form fields to the
 * registerrider endpoint. The String payload of the reply is passed to the listener on the main
 * thread.
 */
package com.evrario.kfc.knight.register.task

import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.QueryMap
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class RiderRegisterTask(val phone: String, val password: String) : KnightRxHttpTask<RiderRegisterTask.Service>() {
    override fun doRequestData(listener: OnSubscriberListener<*>): Subscription {
        // The credentials are added before createService so that getFormParams() already holds
        // them when the call is built.
        addFormParams("phone", phone)
        addFormParams("password", password)

        return createService(NetworkAPIs.BASE_HTTP_URL).riderRegister(getUrlParams(), getFormParams())
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(KnightCommonSubscriber(listener))
    }

    /**
     * Returns null, so no Observable form of the registration is offered.
     */
    override fun doRequestObservable(): Observable<*>? {
        return null
    }

    interface Service {
        /**
         * This path has no leading slash, so Retrofit resolves it against the full base URL, path
         * included.
         */
        @POST("user/account/registerrider")
        @FormUrlEncoded
        fun riderRegister(@QueryMap urlParams: Map<String, String>, @FieldMap formParams: Map<String, String>): Observable<MotherModel<String>>
    }
}
