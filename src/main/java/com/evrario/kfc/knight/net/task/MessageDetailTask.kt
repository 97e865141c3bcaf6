/*
 * Reads the detail of one message. doRequestData copies the two constructor ids into form fields
 * and POSTs them to readmsgdetail. KnightCommonSubscriber delivers the nullable MessageDetailModel
 * payload to the listener on the main thread.
 */
package com.evrario.kfc.knight.net.task

import rx.android.schedulers.AndroidSchedulers
import rx.Observable
import rx.schedulers.Schedulers
import rx.Subscription

import com.evrario.kfc.knight.model.MessageDetailModel
import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.QueryMap

class MessageDetailTask(var id:String,var message_id : String) : KnightRxHttpTask<MessageDetailTask.Service>(){

    interface Service {
        /**
         * There is no leading slash here, so Retrofit appends this path to the base URL's path
         * rather than resolving it from the host root.
         */
        @POST("rider/message/readmsgdetail")
        @FormUrlEncoded
        fun getHelpList(@QueryMap queryParams: Map<String, String>, @FieldMap formParams: Map<String, String>): Observable<MotherModel<MessageDetailModel?>>
    }

    override fun doRequestObservable(): Observable<*>? {
        return null
    }

    override fun doRequestData(listener: OnSubscriberListener<*>): Subscription {

        // Both ids are non-null strings. They are written on each run and overwrite any earlier
        // values in formParams.
        this.formParams["id"] = id
        this.formParams["message_id"] = message_id

        val observable = createService(NetworkAPIs.BASE_HTTP_URL)
                .getHelpList(urlParams, formParams)
        return observable
                .subscribeOn(Schedulers.io())//上面代码块运行在新建的线程中
                .unsubscribeOn(Schedulers.io())  //下面代码块运行在新建的线程中
                .observeOn(AndroidSchedulers.mainThread())   //最后指定这段代码运行在主线程
                .subscribe(KnightCommonSubscriber(listener))  //链接订阅者，封装后的解析线程在新建的线程中
    }


}
