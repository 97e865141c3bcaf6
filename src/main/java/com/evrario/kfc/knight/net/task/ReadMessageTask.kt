package com.evrario.kfc.knight.net.task

import rx.android.schedulers.AndroidSchedulers
import rx.Observable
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

/**
 * 读消息
 */
class ReadMessageTask : KnightRxHttpTask<ReadMessageTask.Service> {
    /**
     * 说明 字段
     * cancel_order_ids 新增订单失败订单id , string [可选]
     * recall_order_ids 撤回订单id , string [可选]
     * modify_order_ids 修改订单id , string [可选]
     * cancel_order_msgids 新增订单失败信息id , string [可选]
     * recall_order_msgids 撤回订单信息id , string [可选]
     * modify_order_msgids 修改订单信息id , string [可选]
     */


    //新增订单失败订单id
    var cancelOrderIds:String?
    //撤回订单id
    var recallOrderIds:String?
    //修改订单id
    var modifyOrderIds:String?

    //新增订单失败信息id
    var cancelOrderMsgIds:String?
    //撤回订单信息id
    var recallOrderMsgIds:String?
    //修改订单信息id
    var modifyOrderMsgIds:String?


    constructor(cancelOrderIds: String?, recallOrderIds: String?, modifyOrderIds: String?, cancelOrderMsgIds: String?, recallOrderMsgIds: String?, modifyOrderMsgIds: String?) {
        this.cancelOrderIds = cancelOrderIds
        this.recallOrderIds = recallOrderIds
        this.modifyOrderIds = modifyOrderIds
        this.cancelOrderMsgIds = cancelOrderMsgIds
        this.recallOrderMsgIds = recallOrderMsgIds
        this.modifyOrderMsgIds = modifyOrderMsgIds
    }

    /**
     * Each of the six fields is always sent; a null field goes out as an empty string, so the
     * server sees every key even when nothing applies.
     */
    override fun doRequestData(listener: OnSubscriberListener<*>?): Subscription {
        addFormParams("cancel_order_ids", cancelOrderIds ?: "")
        addFormParams("recall_order_ids", recallOrderIds ?: "")
        addFormParams("modify_order_ids", modifyOrderIds ?: "")
        addFormParams("cancel_order_msgids", cancelOrderMsgIds ?: "")
        addFormParams("recall_order_msgids", recallOrderMsgIds ?: "")
        addFormParams("modify_order_msgids", modifyOrderMsgIds ?: "")



        // Same scheduling chain as the other tasks: subscribe and unsubscribe on Schedulers.io(), then
        // observe on AndroidSchedulers.mainThread() before the KnightCommonSubscriber reports to the listener.
        return createService(NetworkAPIs.BASE_HTTP_URL).readMessage(urlParams, formParams)
            .subscribeOn(rx.schedulers.Schedulers.io())
            .unsubscribeOn(rx.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(KnightCommonSubscriber(listener))
    }

    /**
     * Returns null; requests run only through doRequestData.
     */
    override fun doRequestObservable(): Observable<*>? {
        return null
    }

    /**
     * The response body is a MotherModel wrapping a Boolean result.
     */
    interface Service {
        @FormUrlEncoded
        @POST("/rider/msgread")
        fun readMessage(@QueryMap urlParams: Map<String, String>, @FieldMap formParams: Map<String, String>): Observable<MotherModel<Boolean>?>
    }
}
