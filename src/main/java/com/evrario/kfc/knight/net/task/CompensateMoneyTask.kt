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
import com.evrario.kfc.knight.net.ServiceApi
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener

/**
 * Posts a compensation claim for an order, using the shared ServiceApi rather than a nested
 * Service.
 */
class CompensateMoneyTask(orderId: String, orderStatus: String, reason: String, money: String) : KnightRxHttpTask<ServiceApi>() {

    /**
     * Fields are added at construction, so they are already in the form map before doRequestData
     * runs.
     */
    init {
        addFormParams("order_id", orderId)
        addFormParams("order_status", orderStatus)
        addFormParams("reason", reason)
        addFormParams("money", money)
    }

    /**
     * Always null; only doRequestData starts the request.
     */
    override fun doRequestObservable(): c_2<*>? = null

    override fun doRequestData(listener: OnSubscriberListener<*>?): j {
        return createService(NetworkAPIs.BASE_HTTP_URL)
                .compensateMoney(getUrlParams(), getFormParams())
                .b(e.c())
                .c(e.c())
                .a(a_2.a())
                .b(KnightCommonSubscriber(listener) as i_2<in MotherModel<Boolean>>)
    }
}
