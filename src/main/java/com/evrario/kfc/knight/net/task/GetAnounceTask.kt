package com.evrario.kfc.knight.net.task

import b.a.b.a_2
import b.c_2
import b.g.e
import b.j
import com.evrario.kfc.knight.model.AnounceListModel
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
 * Fetches the announcement list; it adds no fields of its own beyond those already held in the
 * shared maps.
 */
class GetAnounceTask : KnightRxHttpTask<GetAnounceTask.Service>() {
    override fun doRequestObservable(): c_2<*>? {
        return null
    }

    override fun doRequestData(listener: OnSubscriberListener<*>?): j {
        return createService(NetworkAPIs.BASE_HTTP_URL)
            .getAnounceList(getUrlParams(), getFormParams())
            .b(e.c())
            .c(e.c())
            .a(a_2.a())
            .b(KnightCommonSubscriber(listener))
    }

    interface Service {
        /**
         * This path has no leading slash, unlike the other tasks, so Retrofit resolves it relative
         * to BASE_HTTP_URL rather than from the host root.
         */
        @POST("rider/announcelist")
        @FormUrlEncoded
        fun getAnounceList(@QueryMap urlParams: MutableMap<String, String>,
                           @FieldMap formParams: MutableMap<String, String>): c_2<MotherModel<AnounceListModel>>
    }
}
