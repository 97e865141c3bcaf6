package com.evrario.kfc.knight.net.task

import b.a.b.a_2
import b.c_2
import b.g.e
import b.j
import com.evrario.kfc.knight.model.RiderOrgInfo
import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener
import retrofit2.http.GET
import retrofit2.http.QueryMap

/**
 * Fetches the rider's organisation info with a GET to BASE_YUMC_HTTP_URL.
 */
class GetRiderOrgInfoTask : KnightRxHttpTask<GetRiderOrgInfoTask.Service>() {
    override fun doRequestObservable(): c_2<*>? {
        return null
    }

    /**
     * Passes only the url params, since a GET here has no form body.
     */
    override fun doRequestData(listener: OnSubscriberListener<*>?): j {
        return createService(NetworkAPIs.BASE_YUMC_HTTP_URL)
                .getRiderOrgInfo(getUrlParams())
                .b(e.c())
                .c(e.c())
                .a(a_2.a())
                .b(KnightCommonSubscriber(listener))
    }

    interface Service {
        /**
         * This path is mixed-case, unlike the others, and must match the server exactly.
         */
        @GET("/rider/getRiderOrgInfo")
        fun getRiderOrgInfo(@QueryMap urlParams: MutableMap<String, String>): c_2<MotherModel<RiderOrgInfo>>
    }
}
