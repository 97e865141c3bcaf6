/*
 * Loads one page of message-center messages by POSTing a form to getmsglist. The constructor's
 * last_id sets where the page starts. doRequestData writes it and a fixed page size into
 * formParams just before the call. KnightCommonSubscriber then delivers the nullable
 * MessageListModel to the listener on the main thread.
 */
package com.evrario.kfc.knight.net.task

import rx.android.schedulers.AndroidSchedulers
import rx.Observable
import rx.schedulers.Schedulers
import rx.Subscription

import com.evrario.kfc.knight.model.MessageListModel
import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.QueryMap

class MessageCenterTask(var last_id: Int) : KnightRxHttpTask<MessageCenterTask.Service>() {

    interface Service {
        @POST("/rider/message/getmsglist")
        @FormUrlEncoded
        fun getHelpList(@QueryMap queryParams: Map<String, String>, @FieldMap formParams: Map<String, String>): Observable<MotherModel<MessageListModel?>>
    }

    override fun doRequestObservable(): Observable<*>? {
        return null
    }

    override fun doRequestData(listener: OnSubscriberListener<*>): Subscription {

        // These keys are written at request time rather than in the constructor, so each run uses
        // the current last_id. For example, last_id = 40 sends start_id=40 with perpage=20, and a
        // later run overwrites both keys.
        this.formParams["start_id"] = last_id.toString()
        this.formParams["perpage"] = "20"

        val observable = createService(NetworkAPIs.BASE_HTTP_URL)
                .getHelpList(urlParams, formParams)
        return observable
                .subscribeOn(Schedulers.io())//上面代码块运行在新建的线程中
                .unsubscribeOn(Schedulers.io())  //下面代码块运行在新建的线程中
                .observeOn(AndroidSchedulers.mainThread())   //最后指定这段代码运行在主线程
                .subscribe(KnightCommonSubscriber(listener))  //链接订阅者，封装后的解析线程在新建的线程中
    }


}
