/*
 * Requests a concealed phone number for an order by posting five values from the given
 * OrderConcealPhoneModel as form fields, and the reply arrives as a ConcealPhoneModel.
 * doRequestData copies the fields, builds the Service for BASE_HTTP_URL and subscribes
 * KnightCommonSubscriber around the listener. The call runs on the IO scheduler and its results
 * are delivered on the Android main thread.
 */
package com.evrario.kfc.knight.net.task

import rx.android.schedulers.AndroidSchedulers
import rx.Observable
import rx.schedulers.Schedulers
import rx.Subscription
import com.evrario.kfc.knight.model.ConcealPhoneModel
import com.evrario.kfc.knight.model.OrderConcealPhoneModel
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
 * 获取订单隐私号
 */
class GetConcealPhoneTask(var model : OrderConcealPhoneModel) : KnightRxHttpTask<GetConcealPhoneTask.Service>() {
    override fun doRequestObservable(): Observable<*>? {
        return null
    }
    override fun doRequestData(listener: OnSubscriberListener<*>?): Subscription {

        // The model is read only when doRequestData runs, so any change made to model or its
        // fields before then is what gets sent, and all five puts finish before the form map is
        // passed to the Service.
        getFormParams().put("user_phone",model.user_phone)
        getFormParams().put("brand_id",model.brand_id)
        getFormParams().put("order_type",model.order_type)
        getFormParams().put("order_id",model.order_id)
        getFormParams().put("out_order_id",model.out_order_id)
        return createService(NetworkAPIs.BASE_HTTP_URL)
            .getConcealPhone(getUrlParams(), getFormParams())
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(KnightCommonSubscriber(listener))
    }
    interface Service {
        @POST("/rider/conceal/getconcealphone")
        @FormUrlEncoded
        fun getConcealPhone(@QueryMap urlParams: MutableMap<String, String>,
                          @FieldMap formParams: MutableMap<String, String>): Observable<MotherModel<ConcealPhoneModel>>
    }
}
