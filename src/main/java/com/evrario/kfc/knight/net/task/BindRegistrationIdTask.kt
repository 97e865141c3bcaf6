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
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * Sends the push registration id to the server so it can be bound to this rider.
 */
class BindRegistrationIdTask(var registrationId: String) : KnightRxHttpTask<BindRegistrationIdTask.Service>() {

    override fun doRequestData(listener: OnSubscriberListener<*>?): j {
        // Writes straight into the form map instead of using addFormParams; both end up in the
        // same map passed below.
        getFormParams().put("registration_id", registrationId)
        return createService(NetworkAPIs.BASE_HTTP_URL).bindRegistrationID(getUrlParams(), getFormParams()).b(e.c())
                .c(e.c())
                .a(a_2.a())
                .b(KnightCommonSubscriber(listener) as i_2<in MotherModel<Boolean>>)
    }

    interface Service {
        @FormUrlEncoded
        @POST("rider/kfcbindpushinfo")
        fun bindRegistrationID(@QueryMap urlParams: Map<String, String>, @FieldMap formParams: Map<String, String>): c_2<MotherModel<Boolean>>
    }

    override fun doRequestObservable(): c_2<*>? = null
}
