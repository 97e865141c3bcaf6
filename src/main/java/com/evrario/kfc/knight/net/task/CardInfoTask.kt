package com.evrario.kfc.knight.net.task

import b.a.b.a_2
import b.c_2
import b.g.e
import b.i_2
import b.j
import com.evrario.kfc.knight.model.CardInfoModel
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
 * Fetches card details for one order; the result is parsed as CardInfoModel.
 */
class CardInfoTask(val orderId: String) : KnightRxHttpTask<CardInfoTask.Service>() {
    override fun doRequestData(listener: OnSubscriberListener<*>?): j {
        // The order id is the only form field this request sends.
        addFormParams("order_id", orderId)
        return createService(NetworkAPIs.BASE_HTTP_URL)
                .cardInfo(getUrlParams(), getFormParams())
                .b(e.c())
                .c(e.c())
                .a(a_2.a())
                .b(KnightCommonSubscriber(listener) as i_2<in MotherModel<CardInfoModel>>)
    }

    /**
     * No observable form exists; always null.
     */
    override fun doRequestObservable(): c_2<*>? = null

    interface Service {
        @FormUrlEncoded
        @POST("/rider/cardinfo")
        fun cardInfo(@QueryMap urlParams: Map<String, String>, @FieldMap formParams: Map<String, String>): c_2<MotherModel<CardInfoModel>>

    }

}
