/*
 * Top-level helpers that run the rider's order actions: arriving at the shop, taking an order and
 * completing it. Each one ends by building a task through TasksRepository and activating it with
 * the caller's listener. ZHUDIAN arrival and order completion first take one location fix, report
 * its start and end to Tracking under a shared track id, and send the request whether the fix
 * succeeds or fails. Taking an order can require a photo first, and a failed photo ends the flow
 * without any request.
 */
package com.evrario.kfc.knight.net.task

import android.util.Log

import com.evrario.kfc.knight.home.takephoto.OrderTakePhotoCallback
import com.evrario.kfc.knight.home.takephoto.OrderTakePhotoErrorType
import com.evrario.kfc.knight.home.takephoto.OrderTakePhotoManager
import com.evrario.kfc.knight.managers.RiderManager
import com.evrario.kfc.knight.managers.RiderType
import com.evrario.kfc.knight.model.PickupOrderRstInfo
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.track.Tracking
import com.pelverix.android.common.http.rx.TasksRepository
import com.pelverix.android.common.ui.toast.ToastHelper
import com.pelverix.android.location.full.queued.Location
import com.pelverix.android.location.full.queued.LocationErrorEnum
import com.pelverix.android.location.full.queued.LocationListener
import com.pelverix.android.location.full.queued.LocationManager

/**
 * 帮助统一封装接单，完成订单的调用逻辑
 */

fun arrivedShop(orderId: String?, orderStatus: String?, isConfirm: Boolean = false, listener: KnightOnSubscriberListener<Boolean>) {
    // Riders of type ZHUDIAN take the locate-first path. Every other rider type confirms arrival
    // directly with the order id and status, with no location fix.
    when (RiderManager.getInstance().riderType) {
        RiderType.ZHUDIAN -> {
            arrivedShopZhudian(listener, orderStatus, isConfirm)
        }
        else -> {
            arrivedShopShangquan(orderId, orderStatus, isConfirm, listener)
        }
    }

}

/**
 * 主店骑手到店确认
 * 需要接口在定位后调用
 */
fun arrivedShopZhudian(listener: KnightOnSubscriberListener<Boolean>, shopId: String?, isConfirm: Boolean = false) {
    Log.d("ArriveShopClickAfter", "onArriveShopClick:000000")
    // The start time is kept so both callbacks can report how long the fix took. A fix arriving
    // 1200 ms after this line is tracked with a duration of 1200.
    val startTs = System.currentTimeMillis()
    // One id is shared by the start event and whichever end event follows, so the two can be
    // matched.
    val tid = Tracking.generateTrackId()
    Tracking.onOnceLocateStart(tid, 1, shopId, null, null, false)
    LocationManager.getInstance().startLocateForOnce(object : LocationListener {
        override fun onReceivedLocation(location: Location) {
            Log.d("ArriveShopClickAfter", "onArriveShopClick:1111111")
            // The arrival request goes out before the success event is tracked.
            arrivedShopZhudianAfterLocate(listener, shopId, isConfirm)
            Tracking.onOnceLocateSuccess(tid, 1, shopId, null, null, System.currentTimeMillis() - startTs, location, false)
        }

        override fun onLocateError(type: LocationErrorEnum, message: String?, extra: Any?) {
            Log.d("ArriveShopClickAfter", "onArriveShopClick:44444444")
            // A failed fix still sends the same request, so a location error never blocks the
            // arrival confirmation; only the tracking event differs.
            arrivedShopZhudianAfterLocate(listener, shopId, isConfirm)
            Tracking.onOnceLocateFail(tid, 1, shopId, null, null, System.currentTimeMillis() - startTs, extra, false)

        }
    })
}

/**
 * 主店骑手确认到店定位完成后操作
 */
fun arrivedShopZhudianAfterLocate(listener: KnightOnSubscriberListener<Boolean>, shopId: String?, isConfirm: Boolean = false) {
    val task = ConfirmArriveShopTask(shopId, isConfirm)
    TasksRepository
            .getInstance()
            .buildTask(task)
            .activateTask(listener)
}

/**
 * 商圈骑手到店确认
 */
fun arrivedShopShangquan(orderId: String?, orderStatus: String?, isConfirm: Boolean = false, listener: KnightOnSubscriberListener<Boolean>) {
    val task = ShangquanConfirmArriveShopTask(orderId, orderStatus, isConfirm)
    TasksRepository.getInstance().buildTask(task).activateTask(listener)
}

/**
 * 骑手接单请求
 */
fun takeOrder(orderId: String, orderStatus: String, takePhoto: Boolean, listener: KnightOnSubscriberListener<PickupOrderRstInfo>) {
    if (takePhoto) {
        // The photo is taken first, and the order is only taken after the callback reports
        // success. The file path the callback returns is not used here.
        OrderTakePhotoManager.getInstance().takePhoto(false, orderId, null, null, object : OrderTakePhotoCallback {
            override fun onResult(file: String?, isSuccess: Boolean, error: OrderTakePhotoErrorType?) {
                if (isSuccess) {
                    takeOrderInternal(orderId, orderStatus, listener)
                } else {
                    // On failure, the error message is shown, onFinish ends the listener's flow,
                    // and no take-order request is sent.
                    ToastHelper.getInstance().showToast(error?.message.toString())
                    listener?.onFinish()
                }

            }
        })
    } else {
        takeOrderInternal(orderId, orderStatus, listener)
    }
}

/**
 * 接单请求
 */
private fun takeOrderInternal(orderId: String, orderStatus: String, listener: KnightOnSubscriberListener<PickupOrderRstInfo>) {
    val task = ConfirmTakeOrderTask(orderId, orderStatus)
    TasksRepository.getInstance()
            .buildTask(task)
            .activateTask(listener)
}

/**
 * 骑手完成订单请求
 */
fun completeOrder(orderId: String, orderStatus: String, isConfirm: Boolean = false, listener: KnightOnSubscriberListener<Boolean>) {
    val startTs = System.currentTimeMillis()
    val tid = Tracking.generateTrackId()
    Tracking.onOnceLocateStart(tid, 3, null, orderId, orderStatus, false)
    // As with ZHUDIAN arrival, CompleteOrderTask is sent whether the fix succeeds or fails. The
    // fix only decides which tracking event follows, and both events carry the time since startTs.
    LocationManager.getInstance().startLocateForOnce(object : LocationListener {
        override fun onReceivedLocation(location: Location) {
            val task = CompleteOrderTask(orderId, orderStatus, isConfirm)
            TasksRepository.getInstance()
                    .buildTask(task)
                    .activateTask(listener)
            Tracking.onOnceLocateSuccess(tid, 3, null, orderId, orderStatus, System.currentTimeMillis() - startTs, location, false)
        }

        override fun onLocateError(type: LocationErrorEnum, message: String?, extra: Any?) {
            val task = CompleteOrderTask(orderId, orderStatus, isConfirm)
            TasksRepository.getInstance()
                    .buildTask(task)
                    .activateTask(listener)
            Tracking.onOnceLocateFail(tid, 3, null, orderId, orderStatus, System.currentTimeMillis() - startTs, extra, false)
        }
    })
}
