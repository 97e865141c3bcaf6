/*
 * Loads one page of help entries with a GET to BASE_YUMC_HTTP_URL, passing a title filter, the
 * page number and a fixed page size as query parameters, and gives the HelpListModel to the
 * listener. It extends KnightRxHttpJsonTask rather than the form-based task and sends no form
 * body.
 */
package com.evrario.kfc.knight.net.task

import rx.android.schedulers.AndroidSchedulers
import rx.Observable
import rx.schedulers.Schedulers
import rx.Subscription
import com.evrario.kfc.knight.model.HelpListModel
import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpJsonTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener
import retrofit2.http.GET
import retrofit2.http.QueryMap

class GetHelpListTask (var page: Int,var title : String?) : KnightRxHttpJsonTask<GetHelpListTask.Service>() {
    override fun doRequestObservable(): Observable<*>? {
        return null
    }

    override fun doRequestData(listener: OnSubscriberListener<*>?): Subscription {
        // A null title is sent as an empty string; for example, page 2 with no title yields
        // title="", page="2" and perpage="20".
        getUrlParams().put("title", title?:"")
        getUrlParams().put("page",  page.toString())
        getUrlParams().put("perpage","20")
        return createService(NetworkAPIs.BASE_YUMC_HTTP_URL)
            .getHelpList(getUrlParams())
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(KnightCommonSubscriber(listener))
    }
    interface Service {
        @GET("/rider/gethelplist")
        fun getHelpList(@QueryMap urlParams: MutableMap<String, String>): Observable<MotherModel<HelpListModel>>
    }
}
