package com.evrario.kfc.knight.net.task

import b.a.b.a_2
import b.c_2
import b.g.e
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

class RiderRankInfoTask : KnightRxHttpTask<RiderRankInfoTask.Service>() {

    /**
     * Sends no parameters of its own; only what the base class already holds in urlParams and
     * formParams.
     */
    override fun doRequestData(listener: OnSubscriberListener<*>?): j {
        return createService(NetworkAPIs.BASE_HTTP_URL)
            .checkCredit(urlParams, formParams)
            .b(e.c())
            .c(e.c())
            .a(a_2.a())
            .b(KnightCommonSubscriber<Any?>(listener))

    }

    /**
     * Returns null; this task is only driven through doRequestData.
     */
    override fun doRequestObservable(): c_2<*>? {
        return null
    }

    /**
     * The method name checkCredit is posted to the rank-info path and returns a MotherModel of
     * RiderRankInfo.
     */
    interface Service{
        @FormUrlEncoded
        @POST("/rider/getriderrankinfo")
        fun checkCredit(
            @QueryMap urlParams:Map<String,String>,
            @FieldMap formParams:Map<String,String>
        ):c_2<MotherModel<RiderRankInfo?>>
    }
}
