package com.evrario.kfc.knight.net.task

import b.a.b.a_2
import b.c_2
import b.g.e
import b.i_2
import b.j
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
 * Marks one order complete; isReConfirm picks the value of the confirm field.
 */
class CompleteOrderTask(var orderId: String, var orderStatus: String, var isReConfirm: Boolean) : KnightRxHttpTask<CompleteOrderTask.Service>() {

    override fun doRequestData(listener: OnSubscriberListener<*>?): j {
        // The form map holds these values from earlier runs too, so a later run overwrites the
        // same keys.
        getFormParams().put("order_id", orderId)
        getFormParams().put("order_status", orderStatus)
        // "2" marks a repeated confirmation, "1" the first one
        addFormParams("confirm", if (!isReConfirm) "1" else "2")
        return createService(NetworkAPIs.BASE_HTTP_URL).completeOrder(getUrlParams(), getFormParams()).b(e.c())
                .c(e.c())
                .a(a_2.a())
                .b(KnightCommonSubscriber(listener) as i_2<in MotherModel<Boolean>>)
    }

    interface Service {
        @FormUrlEncoded
        @POST("/rider/completeorder")
        fun completeOrder(@QueryMap urlParams: Map<String, String>, @FieldMap formParams: Map<String, String>): c_2<MotherModel<Boolean>>
    }

    /**
     * Always null; the request runs only through doRequestData.
     */
    override fun doRequestObservable(): c_2<*>? = null
}
