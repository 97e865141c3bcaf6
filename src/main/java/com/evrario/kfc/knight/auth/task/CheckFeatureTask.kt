/*
 * Submits a rider's ID photo and optional identity details as a URL-encoded form to the
 * checkfeatureservice endpoint on the main base URL. The caller supplies the values in the
 * constructor, and doRequestData copies them into the inherited form parameters. It then passes
 * urlParams and formParams to the Retrofit Service and subscribes with a KnightCommonSubscriber
 * that wraps the listener. The network call runs on an IO thread and the listener is reached on
 * the Android main thread.
 */
package com.evrario.kfc.knight.auth.task

import rx.android.schedulers.AndroidSchedulers
import rx.Observable

import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
1. riderid 骑手id
2. imgbase64 骑手身份证照片
3. chinesename 骑手中文姓名（可选）
4. idcredit 骑手身份证号（可选）
5. validity_date 有效期(可选)
 */
class CheckFeatureTask(private val riderId: String,
                       private val imgBase64: String,
                       private val chineseName: String? = null,
                       private val idCredit: String? = null,
                       private val ca: String? = null,
                       private val validity_date: String? = null,
                       private val idcredit_pic: String? = null,
                       private val idcredit_pic_back: String? = null
)
    : KnightRxHttpTask<CheckFeatureTask.Service>() {

    interface Service {

        @FormUrlEncoded
        @POST("/rider/checkfeatureservice")
        fun checkFace(@QueryMap urlParams: MutableMap<String, String?>,
                      @FieldMap() formParams: MutableMap<String, String?>): Observable<MotherModel<Any>>
    }

    /**
     * rider_id and img_base64 are always sent, but each optional field is added only when it is
     * non-null. For riderId "r1", imgBase64 "b", idCredit "x" and the rest null, the form carries
     * just rider_id, img_base64 and idcredit.
     */
    override fun doRequestData(listener: OnSubscriberListener<*>): rx.Subscription {
        addFormParams("rider_id", riderId)
        addFormParams("img_base64", imgBase64)

        chineseName?.let { addFormParams("chinesename", it) }
        if (idCredit != null) addFormParams("idcredit", idCredit)
        if (ca != null) addFormParams("ca", ca)
        if (validity_date != null) addFormParams("validity_date", validity_date)
        if (idcredit_pic != null) addFormParams("idcredit_pic", idcredit_pic)
        if (idcredit_pic_back != null) addFormParams("idcredit_pic_back", idcredit_pic_back)
        return createService(NetworkAPIs.BASE_HTTP_URL)
                .checkFace(urlParams, formParams)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(KnightCommonSubscriber(listener))
    }

    override fun doRequestObservable(): Observable<*>? {
        return null
    }
}
