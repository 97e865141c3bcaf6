/*
 * Runs batch pickup and batch delivery for a set of enterprise orders, which are identified by an
 * enterprise group and subgroup pair. Pickup can first require a photo step. It is then either
 * confirmed in a dialog or sent directly, and a BatchFetchTask goes through TasksRepository.
 * Delivery is confirmed in a dialog, then one location fix is attempted, and a BatchDoneTask is
 * sent whether or not the fix succeeds. An ERR_COMPLETE_ILLEGAL reply opens a second dialog that
 * resends with a different confirm value. On errno 0 the shared order list is refreshed, and the
 * optional completion reports whether the request succeeded.
 */
package com.evrario.kfc.knight.home

import android.content.Context
import android.content.DialogInterface

import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.home.takephoto.OrderTakePhotoCallback
import com.evrario.kfc.knight.home.takephoto.OrderTakePhotoErrorType
import com.evrario.kfc.knight.home.takephoto.OrderTakePhotoManager
import com.evrario.kfc.knight.managers.OrderListManager
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.task.BatchDoneTask
import com.evrario.kfc.knight.net.task.BatchFetchTask
import com.evrario.kfc.knight.track.Tracking
import com.pelverix.android.common.http.rx.TasksRepository
import com.pelverix.android.common.ui.dialog.CommonConfirmDialog
import com.pelverix.android.common.ui.toast.ToastHelper
import com.pelverix.android.location.full.queued.Location
import com.pelverix.android.location.full.queued.LocationErrorEnum
import com.pelverix.android.location.full.queued.LocationListener
import com.pelverix.android.location.full.queued.LocationManager

/**
 * Keeps no fields. Everything a flow needs travels through the parameters and the callback
 * closures.
 */
object OperatorHandler {

    /**
     * 批量取餐
     */
    fun batchFetch(context: Context, enterpriseGroup: String, enterpriseSubGroup: String, orderCount: Int, needTakePhoto: Boolean, completion:((Boolean)->Unit)? = null) {

        // When a photo is required, the fetch goes ahead only after OrderTakePhotoManager reports
        // success. A failed photo shows the error type's message and reports false to completion,
        // and nothing is sent to the server.
        if(needTakePhoto) {
            OrderTakePhotoManager.getInstance().takePhoto(false, null, enterpriseGroup, enterpriseSubGroup, object: OrderTakePhotoCallback {
                override fun onResult(path: String?, success: Boolean, errorType: OrderTakePhotoErrorType?) {
                    if(success) {
                        batchFetchInternal(context, enterpriseGroup, enterpriseSubGroup, orderCount, completion)
                    } else {
                        ToastHelper.getInstance().showToast(errorType?.message.toString())
                        completion?.invoke(false)
                    }
                }
            })
        } else {
            batchFetchInternal(context, enterpriseGroup, enterpriseSubGroup, orderCount, completion)
        }
    }

    /**
     * Asks the rider to confirm before fetching. For example, orderCount 5 puts 5 into the message
     * text. Tapping cancel only dismisses the dialog, so completion is not invoked in that case.
     */
    private fun batchFetchInternal(context: Context, enterpriseGroup: String, enterpriseSubGroup: String, orderCount: Int, completion:((Boolean)->Unit)? = null) {
        val message = "该组企业订单共包括 $orderCount 单，取餐前请检查每单商品是否有遗漏，核对备注与发票"
        val listener = DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            // The task is built inside the OK handler, so no request is made until the rider
            // confirms.
            val task = BatchFetchTask(enterpriseGroup, enterpriseSubGroup)
            TasksRepository.getInstance().buildTask(task).activateTask(object : KnightOnSubscriberListener<Boolean>() {

                override fun onStart() {
                }

                override fun onsuccess(model: MotherModel<Boolean>?) {
                    // A null model skips both the list refresh and the completion call. A non-zero
                    // errno shows the server's errmsg and reports false.
                    model?.let {
                        if (it.errno == 0) {
                            OrderListManager.getInstance().updateOrderList()
                        } else {
                            ToastHelper.getInstance().showToast("操作出错。" + it.errmsg)
                        }
                        completion?.invoke(model.errno == 0)
                    }
                }

                override fun onfailure(e: Throwable?) {
                    ToastHelper.getInstance().showToast("操作出错。" + e?.message)
                    TasksRepository.getInstance().deleteTask(task)
                    completion?.invoke(false)
                }

                // Removes the task from TasksRepository once the request ends, matching the
                // buildTask call that started it.
                override fun onFinish() {
                    TasksRepository.getInstance().deleteTask(task)
                }

            })
        }
        CommonConfirmDialog.Builder(context).setMessage(message).setOKText("确定").setOkTextColor(R.color.color_D62F35)
            .setCancelText("取消").setOkClickListener(listener).setCancelClickListener(DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }).create()
            .show()
    }

    /**
     * 分批取餐
     */
    fun partlyBatchFetch(context: Context, enterpriseGroup: String, enterpriseSubGroup: String, needTakePhoto: Boolean, completion:((Boolean)->Unit)? = null) {
        // Uses the same photo gate as batchFetch: a failed photo reports false and sends nothing.
        if(needTakePhoto) {
            OrderTakePhotoManager.getInstance().takePhoto(false, null, enterpriseGroup, enterpriseSubGroup, object: OrderTakePhotoCallback {
                override fun onResult(path: String?, success: Boolean, errorType: OrderTakePhotoErrorType?) {
                    if(success) {
                        partlyBatchFetchInternal(context, enterpriseGroup, enterpriseSubGroup, completion)
                    } else {
                        ToastHelper.getInstance().showToast(errorType?.message.toString())
                        completion?.invoke(false)
                    }
                }
            })
        } else {
            partlyBatchFetchInternal(context, enterpriseGroup, enterpriseSubGroup, completion)
        }
    }

    /**
     * Handles the request and the reply the same way as batchFetchInternal, but shows no
     * confirmation dialog, so the server call starts as soon as this runs.
     */
    private fun partlyBatchFetchInternal(context: Context, enterpriseGroup: String, enterpriseSubGroup: String, completion:((Boolean)->Unit)? = null) {
        val task = BatchFetchTask(enterpriseGroup, enterpriseSubGroup)
        TasksRepository.getInstance().buildTask(task).activateTask(object : KnightOnSubscriberListener<Boolean>() {

            override fun onStart() {
            }

            override fun onsuccess(model: MotherModel<Boolean>?) {
                model?.let {
                    if (it.errno == 0) {
                        OrderListManager.getInstance().updateOrderList()
                    } else {
                        ToastHelper.getInstance().showToast("操作出错。" + it.errmsg)
                    }
                    completion?.invoke(model.errno == 0)
                }
            }

            override fun onfailure(e: Throwable?) {
                ToastHelper.getInstance().showToast("操作出错。" + e?.message)
                TasksRepository.getInstance().deleteTask(task)
                completion?.invoke(false)
            }

            override fun onFinish() {
                TasksRepository.getInstance().deleteTask(task)
            }

        })
    }

    /**
     * The title shows the order count and the body shows the delivery address. OK starts the first
     * attempt with confirm 1, while cancel leaves completion uncalled.
     */
    fun batchDone(context: Context, enterpriseGroup: String, enterpriseSubGroup: String, orderCount: Int, userAddress: String, completion: ((Boolean) -> Unit)? = null) {

        val listener = DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            batchDoneRequest(context, enterpriseGroup, enterpriseSubGroup, 1, completion)
        }
        CommonConfirmDialog.Builder(context).setTitle("是否完成批量送达 $orderCount 单？").setMessage(userAddress)
            .setOKText("确定").setOkTextColor(R.color.color_D62F35).setCancelText("取消").setOkClickListener(listener)
            .setCancelClickListener(DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }).create().show()
    }

    /**
     * Asks for a single location fix before sending. Both the success callback and the error
     * callback continue to batchDoneRequestAfterLocate, so a failed fix does not stop the delivery
     * request. The fix is not passed to the task; it only feeds Tracking.
     */
    private fun batchDoneRequest(context: Context, enterpriseGroup: String, enterpriseSubGroup: String, confirm:Int, completion:((Boolean)->Unit)?) {

        val startTs = System.currentTimeMillis()
        // The same track id links the start event to its success or failure event. startTs lets
        // each report the elapsed milliseconds since the locate began.
        val tid = Tracking.generateTrackId()
        Tracking.onOnceLocateStart(tid, 3, null, null, null, true)
        LocationManager.getInstance().startLocateForOnce(object: LocationListener {
            override fun onReceivedLocation(location: Location) {
                batchDoneRequestAfterLocate(context, enterpriseGroup, enterpriseSubGroup, confirm, completion)
                Tracking.onOnceLocateSuccess(tid, 3, null, null, null, System.currentTimeMillis() - startTs, location, true)
            }

            override fun onLocateError(type: LocationErrorEnum, message: String?, detail: Any?) {
                batchDoneRequestAfterLocate(context, enterpriseGroup, enterpriseSubGroup, confirm, completion)
                Tracking.onOnceLocateFail(tid, 3, null, null, null, System.currentTimeMillis() - startTs, detail, true)
            }
        })
    }

    private fun batchDoneRequestAfterLocate(context: Context, enterpriseGroup: String, enterpriseSubGroup: String, confirm:Int, completion:((Boolean)->Unit)?) {
        // The confirm value passed in is sent with the task, so the first attempt and the forced
        // retry can be told apart by it.
        val task = BatchDoneTask(enterpriseGroup, enterpriseSubGroup, confirm)
        TasksRepository.getInstance().buildTask(task).activateTask(object : KnightOnSubscriberListener<Boolean>() {
            override fun onStart() {
            }

            override fun onsuccess(model: MotherModel<Boolean>?) {
                model?.let {
                    // There are three outcomes. A value of 0 refreshes the order list,
                    // ERR_COMPLETE_ILLEGAL passes the server's message to a force-confirm dialog,
                    // and any other value shows the error as a toast.
                    when (it.errno) {
                        0 -> {
                            OrderListManager.getInstance().updateOrderList()
                        }
                        MotherModel.ERR_COMPLETE_ILLEGAL -> {
                            forceBatchDone(context, it.errmsg, enterpriseGroup, enterpriseSubGroup, completion)
                        }
                        else -> {
                            ToastHelper.getInstance().showToast("操作出错。" + it.errmsg)
                        }
                    }
                    // Completion is held back for ERR_COMPLETE_ILLEGAL because the forced retry
                    // will report the result instead. If the rider cancels that dialog, completion
                    // is not called.
                    if(it.errno != MotherModel.ERR_COMPLETE_ILLEGAL) {
                        completion?.invoke(it.errno == 0)
                    }
                }
            }

            override fun onfailure(e: Throwable?) {
                ToastHelper.getInstance().showToast("操作出错。" + e?.message)
                // A transport failure removes the task and reports false; no retry or force dialog
                // is offered on this path.
                TasksRepository.getInstance().deleteTask(task)
                completion?.invoke(false)
            }

            override fun onFinish() {
                TasksRepository.getInstance().deleteTask(task)
            }
        })
    }

    /**
     * This is a second confirmation after the server rejects a normal completion. The server's
     * message is shown as it is, and OK runs the whole locate-then-request flow again with confirm
     * 2. Trace: batchDone OK, then confirm 1, then ERR_COMPLETE_ILLEGAL, then this dialog, then
     * OK, then confirm 2 with a fresh location attempt and a new BatchDoneTask.
     */
    private fun forceBatchDone(context: Context, message: String, enterpriseGroup: String, enterpriseSubGroup: String, completion:((Boolean)->Unit)?) {

        val listener = DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            // Going back through batchDoneRequest means the retry gets its own track id and its
            // own location attempt, not the result of the first one.
            batchDoneRequest(context, enterpriseGroup, enterpriseSubGroup, 2, completion)
        }
        CommonConfirmDialog.Builder(context).setMessage(message).setOKText("确定").setOkTextColor(R.color.color_D62F35)
            .setCancelText("取消").setOkClickListener(listener).setCancelClickListener(DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }).create()
            .show()
    }
}
