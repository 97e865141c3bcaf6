/*
 * Checks for an app upgrade by posting a form-encoded request to /rider/api/checkversion and
 * passing the parsed CheckUpgradeModel to the caller's listener on the main thread. The version
 * field is added inside doRequestData just before the service is created, and the call is
 * subscribed on the IO scheduler.
 */
package com.evrario.kfc.knight.net.task

import rx.Observable
import rx.Subscription
import rx.schedulers.Schedulers
import rx.android.schedulers.AndroidSchedulers
import com.evrario.kfc.knight.model.CheckUpgradeModel
import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.QueryMap

class UpgraderTask: KnightRxHttpTask<UpgraderTask.Service>() {
    override fun doRequestData(listener: OnSubscriberListener<*>?): Subscription {
        // The version sent is the fixed string written here, not a value read from the installed
        // package.
        addFormParams("version","7.6.0")
        return createService(NetworkAPIs.BASE_HTTP_URL)
                .execute(getUrlParams(),getFormParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(KnightCommonSubscriber(listener))
    }

    override fun doRequestObservable(): Observable<*>? {
        return null
    }

    interface Service {
        /**
         * Retrofit requires FormUrlEncoded for a FieldMap parameter. The query map goes into the
         * URL and the field map into the body.
         */
        @FormUrlEncoded
        @POST("/rider/api/checkversion")
        fun execute(@QueryMap queryParams: Map<String, String>, @FieldMap fieldParams: Map<String, String>): Observable<MotherModel<CheckUpgradeModel>>
    }
}
