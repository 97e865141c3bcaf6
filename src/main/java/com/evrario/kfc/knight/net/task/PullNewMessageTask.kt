/*
 * Polls for new messages by POSTing to hasnewmsg. On each run, the optional postBack string from
 * the constructor is added to or cleared from formParams. urlParams and formParams are then sent,
 * and the nullable PushDataModel result is delivered through KnightCommonSubscriber to the
 * listener on the main thread.
 */
package com.evrario.kfc.knight.net.task

import rx.android.schedulers.AndroidSchedulers
import rx.Observable
import rx.schedulers.Schedulers
import rx.Subscription

import com.evrario.kfc.knight.model.PushDataModel
import com.evrario.kfc.knight.net.KnightCommonSubscriber
import com.evrario.kfc.knight.net.KnightRxHttpTask
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.http.rx.rxretrofit.OnSubscriberListener

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.QueryMap

class PullNewMessageTask(var postBack: String?) : KnightRxHttpTask<PullNewMessageTask.Service>() {


    interface Service {
        @POST("/rider/hasnewmsg")
        @FormUrlEncoded
        fun pullNewMessage(@QueryMap map: Map<String, String>, @FieldMap postFormMap: Map<String, String>): Observable<MotherModel<PushDataModel?>>
    }

    override fun doRequestObservable(): Observable<*>? {
        return null
    }

    override fun doRequestData(listener: OnSubscriberListener<*>): Subscription {
        // A null postBack leaves the field out of the form.
        val pb = postBack
        // The remove branch matters when the task runs again after postBack has become null, since
        // an earlier run left post_back in formParams.
        if (pb != null) this.formParams["post_back"] = pb else this.formParams.remove("post_back")

        val observable = createService(NetworkAPIs.BASE_HTTP_URL)
                .pullNewMessage(urlParams, formParams)
        return observable
                .subscribeOn(Schedulers.io())//上面代码块运行在新建的线程中
                .unsubscribeOn(Schedulers.io())  //下面代码块运行在新建的线程中
                .observeOn(AndroidSchedulers.mainThread())   //最后指定这段代码运行在主线程
                .subscribe(KnightCommonSubscriber(listener))  //链接订阅者，封装后的解析线程在新建的线程中
    }

}
