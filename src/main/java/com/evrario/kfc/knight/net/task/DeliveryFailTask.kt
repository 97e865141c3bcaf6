package com.evrario.kfc.knight.net.task

import b.a.b.a_2
import b.c_2
import b.g.e
import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpTask
import com.evrario.kfc.knight.net.NetworkAPIs
import com.evrario.kfc.knight.net.ServiceApi
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener

class DeliveryFailTask(orderId: String, orderStatus: String, reason: String) :
        KnightRxHttpTask<ServiceApi>() {

    /**
     * The form fields are set once at construction, so every doRequestData call sends the same
     * order_id, order_status and reason.
     */
    init {
        addFormParams("order_id", orderId)
        addFormParams("order_status", orderStatus)
        addFormParams("reason", reason)
    }

    override fun doRequestData(listener: OnSubscriberListener<*>?): b.j {

        //构造Retrofit对象
        val retrofit = createService(NetworkAPIs.BASE_HTTP_URL)
        // Uses the shared ServiceApi.deliveryFail. Subscribing here starts the request at once.
        val call = retrofit.deliveryFail(urlParams, formParams)
                .b(e.c())
                .c(e.c())
                .a(a_2.a())
                .b(KnightCommonSubscriber(listener))

        return call
    }

    override fun doRequestObservable(): c_2<*>? {
        return null
    }
}
