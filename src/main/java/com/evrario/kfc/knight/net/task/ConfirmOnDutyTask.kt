package com.evrario.kfc.knight.net.task

import b.a.b.a_2
import b.c_2
import b.g.e
import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.QueryMap

class ConfirmOnDutyTask(var shopId: String, var isConfirm: String) : KnightRxHttpTask<ConfirmOnDutyTask.Service>() {
    interface Service {
        @FormUrlEncoded
        @POST("/rider/confirmonduty")
        fun confirmOnDuty(@QueryMap urlParams: Map<String, String>,
                          @FieldMap formParams: Map<String, String>): c_2<MotherModel<Boolean>>
    }

    /**
     * Posts shop_id and type to confirmonduty. The type value is sent exactly as passed in
     * isConfirm.
     */
    override fun doRequestData(listener: OnSubscriberListener<*>?): b.j {
        formParams["shop_id"] = shopId
        formParams["type"] = isConfirm


        //构造Retrofit对象
        val retrofit = createService(NetworkAPIs.BASE_HTTP_URL)
        // Subscription happens here, so the request starts right away. The returned handle lets
        // the caller unsubscribe.
        val call = retrofit.confirmOnDuty(urlParams, formParams)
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
