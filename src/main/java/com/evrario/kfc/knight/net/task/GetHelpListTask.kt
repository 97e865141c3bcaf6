package com.evrario.kfc.knight.net.task

import b.a.b.a_2
import b.c_2
import b.g.e
import b.j
import com.evrario.kfc.knight.model.HelpListModel
import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpJsonTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener
import retrofit2.http.GET
import retrofit2.http.QueryMap

/**
 * Uses the JSON task base and a GET request, so every parameter travels in the query string.
 */
class GetHelpListTask (var page: Int,var title : String?) : KnightRxHttpJsonTask<GetHelpListTask.Service>() {
    override fun doRequestObservable(): c_2<*>? {
        return null
    }

    override fun doRequestData(listener: OnSubscriberListener<*>?): j {
        // A null title is sent as an empty string, so the key is always present.
        getUrlParams().put("title", title?:"")
        getUrlParams().put("page",  page.toString())
        // Page size is fixed at 20; page counts pages of that size.
        getUrlParams().put("perpage","20")
        return createService(NetworkAPIs.BASE_YUMC_HTTP_URL)
            .getHelpList(getUrlParams())
            .b(e.c())
            .c(e.c())
            .a(a_2.a())
            .b(KnightCommonSubscriber(listener))
    }
    interface Service {
        @GET("/rider/gethelplist")
        fun getHelpList(@QueryMap urlParams: MutableMap<String, String>): c_2<MotherModel<HelpListModel>>
    }
}
