/*
 * Deletes one message by POSTing its id as a form field to removemsg. The server's answer arrives
 * as a Boolean inside MotherModel and reaches the listener through KnightCommonSubscriber on the
 * main thread.
 */
package com.evrario.kfc.knight.net.task

import rx.android.schedulers.AndroidSchedulers
import rx.Observable
import rx.schedulers.Schedulers
import rx.Subscription

import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.QueryMap

class MessageDeleteTask(var id:String) : KnightRxHttpTask<MessageDeleteTask.Service>() {

    interface Service {
        /**
         * With no leading slash, Retrofit resolves this path against the base URL's own path. The
         * leading-slash paths in the other tasks replace that path instead.
         */
        @POST("rider/message/removemsg")
        @FormUrlEncoded
        fun getHelpList(@QueryMap queryParams: Map<String, String>, @FieldMap formParams: Map<String, String>): Observable<MotherModel<Boolean>>
    }

    override fun doRequestObservable(): Observable<*>? {
        return null
    }

    override fun doRequestData(listener: OnSubscriberListener<*>): Subscription {

        // The id is set on every run, so changing id before rerunning the same task deletes a
        // different message.
        this.formParams["id"] = id

        val observable = createService(NetworkAPIs.BASE_HTTP_URL)
                .getHelpList(urlParams, formParams)
        return observable
                .subscribeOn(Schedulers.io())//上面代码块运行在新建的线程中
                .unsubscribeOn(Schedulers.io())  //下面代码块运行在新建的线程中
                .observeOn(AndroidSchedulers.mainThread())   //最后指定这段代码运行在主线程
                .subscribe(KnightCommonSubscriber(listener))  //链接订阅者，封装后的解析线程在新建的线程中
    }


}
