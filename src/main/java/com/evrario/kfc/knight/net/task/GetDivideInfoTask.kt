package com.evrario.kfc.knight.net.task

import b.a.b.a_2
import b.c_2
import b.g.e
import b.j
import com.evrario.kfc.knight.model.DivideInfoModel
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
 * 获取瓜分信息
 */
class GetDivideInfoTask(var riderId: String) : KnightRxHttpTask<GetDivideInfoTask.Service>() {
    /**
     * Requests the divide value for one rider, identified by riderId.
     */
    override fun doRequestObservable(): c_2<*>? {
        return null
    }

    /**
     * rider_id is put into the form map before the service call; calling twice overwrites the same
     * key rather than adding a second one.
     */
    override fun doRequestData(listener: OnSubscriberListener<*>?): j {
        getFormParams().put("rider_id", riderId)
        return createService(NetworkAPIs.BASE_HTTP_URL)
            .getDivideValue(getUrlParams(), getFormParams())
            .b(e.c())
            .c(e.c())
            .a(a_2.a())
            .b(KnightCommonSubscriber(listener))
    }

    interface Service {
        /**
         * Posted to BASE_HTTP_URL as form fields, and the result is parsed as DivideInfoModel.
         */
        @POST("/rider/getdividevalue")
        @FormUrlEncoded
        fun getDivideValue(@QueryMap urlParams: MutableMap<String, String>,
                           @FieldMap formParams: MutableMap<String, String>): c_2<MotherModel<DivideInfoModel>>
    }
}
