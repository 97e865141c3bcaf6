/*
 * Posts an enterprise group and sub-group as form fields to the enterprise-group order detail
 * endpoint and hands the parsed EnterpriseGroupOrderDetailModel to the caller's listener through
 * KnightCommonSubscriber. doRequestData fills the form, gets the Service from createService for
 * BASE_HTTP_URL, and runs the request on the IO scheduler while results are observed on the
 * Android main thread.
 */
package com.evrario.kfc.knight.net.task

import rx.android.schedulers.AndroidSchedulers
import rx.Observable
import rx.schedulers.Schedulers
import rx.Subscription
import com.evrario.kfc.knight.model.EnterpriseGroupOrderDetailModel
import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.QueryMap

class EnterpriseGroupOrderdetailTask(var enterpriseGroup: String, var enterpriseSubGroup: String) : KnightRxHttpTask<EnterpriseGroupOrderdetailTask.Service>() {
    override fun doRequestObservable(): Observable<*>? {
        return null
    }

    override fun doRequestData(listener: OnSubscriberListener<*>?): Subscription {
        // Both fields are written before the call below, because getFormParams() is read again as
        // the argument to getKpiInfo when the request is built.
        getFormParams().put("enterprise_group", enterpriseGroup)
        getFormParams().put("enterprise_sub_group", enterpriseSubGroup)
        return createService(NetworkAPIs.BASE_HTTP_URL)
                .getKpiInfo(getUrlParams(), getFormParams())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(KnightCommonSubscriber(listener))
    }
    interface Service {
        /**
         * The leading slash makes Retrofit resolve this path from the host root of BASE_HTTP_URL.
         */
        @POST("/rider/orderdetailofenterprisegroup")
        @FormUrlEncoded
        fun getKpiInfo(@QueryMap urlParams: MutableMap<String, String>,
                       @FieldMap formParams: MutableMap<String, String>): Observable<MotherModel<EnterpriseGroupOrderDetailModel>>
    }

}
