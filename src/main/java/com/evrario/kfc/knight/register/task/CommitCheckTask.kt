/*
 * Submits a CompleteInfoModel for checking by flattening it into form fields and posting them to
 * the commitcheck endpoint. The String payload of the MotherModel reply reaches the listener on
 * the main thread. The model is fixed at construction. doRequestData adds the model's fields to
 * the form parameters before it creates the service, so they are part of getFormParams() when the
 * call is built.
 */
package com.evrario.kfc.knight.register.task

import com.google.gson.Gson
import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.evrario.kfc.knight.register.model.CompleteInfoModel
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener
import org.json.JSONObject
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.QueryMap
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CommitCheckTask(val model: CompleteInfoModel) : KnightRxHttpTask<CommitCheckTask.Service>() {
    override fun doRequestData(listener: OnSubscriberListener<*>): Subscription {
        // Each top-level field of the serialized model becomes a form field
        val json = JSONObject(Gson().toJson(model))
        json.keys().forEach {
            // Each value is stringified, so a number 5 is sent as "5" and a nested object is sent
            // as its JSON text. Gson's default setup leaves out null fields, so those send no key
            // at all.
            addFormParams(it, json.opt(it).toString())
        }

        return createService(NetworkAPIs.BASE_HTTP_URL).commitCheck(getUrlParams(), getFormParams())
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(KnightCommonSubscriber(listener))
    }

    /**
     * Returns null, so no Observable form of this request is offered.
     */
    override fun doRequestObservable(): Observable<*>? {
        return null
    }

    interface Service {
        @POST("user/account/commitcheck")
        @FormUrlEncoded
        fun commitCheck(@QueryMap urlParams: Map<String, String>, @FieldMap formParams: Map<String, String>): Observable<MotherModel<String>>
    }
}
