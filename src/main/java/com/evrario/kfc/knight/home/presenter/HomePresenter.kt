/*
 * Handles the home screen's rider actions: simple clicks are passed straight to the view contract,
 * while arriving at the shop, starting delivery and completing an order each first ask
 * LocationManager for one location fix. Whether the fix succeeds or fails, the matching network
 * task is then built and activated through TasksRepository, and a Tracking event records how long
 * the fix took. The presenter-owned listeners show loading in onStart, hide it and delete the task
 * in onFinish, and act on the response errno. A refresh follows success, a re-confirm dialog with
 * the server message follows an "illegal" code, and a toast follows anything else.
 */
package com.evrario.kfc.knight.home.presenter

import android.util.Log
import com.evrario.kfc.knight.home.HomeContract
import com.evrario.kfc.knight.managers.BasicOrderCardModel
import com.evrario.kfc.knight.managers.OrderListManager
import com.evrario.kfc.knight.managers.RiderManager
import com.evrario.kfc.knight.managers.RiderType
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.task.CompleteOrderTask
import com.evrario.kfc.knight.net.task.ConfirmArriveShopTask
import com.evrario.kfc.knight.net.task.ShangquanConfirmArriveShopTask
import com.evrario.kfc.knight.net.task.StartDeliveryTask
import com.evrario.kfc.knight.track.Tracking
import com.pelverix.android.common.http.rx.TasksRepository
import com.pelverix.android.common.ui.toast.ToastHelper
import com.pelverix.android.location.full.queued.Location
import com.pelverix.android.location.full.queued.LocationErrorEnum
import com.pelverix.android.location.full.queued.LocationListener
import com.pelverix.android.location.full.queued.LocationManager

/**
 * All UI output goes through mViewContract; because it is a var, it can be replaced after
 * construction, and callbacks that arrive later use whatever view it holds at that moment.
 */
class HomePresenter(var mViewContract: HomeContract.ViewContract) : HomeContract.PresenterContract {

    override fun onReConfirmArriveShopDialog(orderId: String?, shopId: String?, msg: String) {
        mViewContract.showReConfirmArriveShopDialog(orderId, shopId, msg)
    }

    /**
     * Besides the view, the start-delivery response handler reaches this method when it gets
     * ERR_LEAVE_ILLEGAL.
     */
    override fun showReConfirmStartDeliveryDialog(msg: String) {
        mViewContract.showReConfirmStartDeliveryDialog(msg)
    }

    override fun showReConfirmCompleteOrderDialog(cardModel: BasicOrderCardModel, msg: String) {
        mViewContract.showReConfirmCompleteOrderDialog(cardModel, msg)
    }

    override fun onTakeOrderClick(orderId: String, orderStatus: String) {

    }

    override fun onBoxCloseClick() {
        mViewContract.hideBox()
    }

    override fun onCompleteOrderClick(model: BasicOrderCardModel) {
        mViewContract.showCompleteDialog(model)
    }

    override fun onErrorOrderClick(orderId: String, orderStatus: String, totalPrice: String) {
        mViewContract.showErrorDialog(orderId, orderStatus, totalPrice)
    }

    /**
     * Runs after the location attempt ends and picks the task by rider type. Only ZHUDIAN riders
     * use ConfirmArriveShopTask, which gets no orderId, and only they mark themselves in shop on
     * success. Every other type uses ShangquanConfirmArriveShopTask with orderId and shopId and
     * leaves the in-shop flag unchanged.
     */
    fun arriveShopClickAfterLocate(orderId: String?, shopId: String?, isReConfirm: Boolean) {
        when (RiderManager.getInstance().riderType) {
            RiderType.ZHUDIAN -> {
                val task = ConfirmArriveShopTask(shopId, isReConfirm)
                // The listener shows loading when the task starts, then hides it and removes the
                // task from the repository in onFinish.
                TasksRepository.getInstance().buildTask(task).activateTask(object : KnightOnSubscriberListener<Boolean>() {
                    override fun onStart() {
                        mViewContract.showLoading()
                    }

                    override fun onFinish() {
                        mViewContract.hideLoading()
                        TasksRepository.getInstance().deleteTask(task)
                    }

                    override fun onsuccess(model: MotherModel<Boolean>?) {
                        Log.d("ArriveShopClickAfter", "onArriveShopClick:2222222")
                        mViewContract.hideLoading()
                        // A null response ends here with loading already hidden, so it gives no
                        // toast, no refresh and no dialog.
                        if (model == null) return
                        // Error 0 is success, ERR_ARRIVE_ILLEGAL brings back the same orderId and
                        // shopId in a re-confirm dialog with the server's errmsg, and any other
                        // code toasts errmsg.
                        when (model.errno) {
                            0 -> {
                                // The in-shop flag is set before the order list is refreshed.
                                RiderManager.getInstance().setInShop(true)
                                //刷新订单列表
                                OrderListManager.getInstance().updateOrderList()
                            }
                            MotherModel.ERR_ARRIVE_ILLEGAL -> mViewContract.showReConfirmArriveShopDialog(orderId, shopId, model.errmsg)
                            else -> ToastHelper.getInstance().showToast(model.errmsg)
                        }
                    }

                    override fun onfailure(e: Throwable?) {
                        mViewContract.hideLoading()
                        // When e is null the string template writes the text "null" after the
                        // prefix; the task is also deleted on this path.
                        ToastHelper.getInstance().showToast("处理失败：${e?.message}")
                        TasksRepository.getInstance().deleteTask(task)
                    }
                })
            }
            else -> {
                // Unlike the ZHUDIAN branch, this request also carries orderId; its response
                // handling is the same except that the in-shop flag is left alone.
                val task = ShangquanConfirmArriveShopTask(orderId, shopId, isReConfirm)
                TasksRepository.getInstance().buildTask(task).activateTask(object : KnightOnSubscriberListener<Boolean>() {
                    override fun onStart() {
                        mViewContract.showLoading()
                    }

                    override fun onFinish() {
                        mViewContract.hideLoading()
                        TasksRepository.getInstance().deleteTask(task)
                    }

                    override fun onsuccess(model: MotherModel<Boolean>?) {
                        Log.d("ArriveShopClickAfter", "onArriveShopClick:2222222")
                        mViewContract.hideLoading()
                        if (model == null) return
                        when (model.errno) {
                            0 -> {
                                OrderListManager.getInstance().updateOrderList()
                            }
                            MotherModel.ERR_ARRIVE_ILLEGAL -> mViewContract.showReConfirmArriveShopDialog(orderId, shopId, model.errmsg)
                            else -> ToastHelper.getInstance().showToast(model.errmsg)
                        }
                    }

                    override fun onfailure(e: Throwable?) {
                        mViewContract.hideLoading()
                        ToastHelper.getInstance().showToast("处理失败：${e?.message}")
                        TasksRepository.getInstance().deleteTask(task)
                    }
                })
            }
        }
    }

    /**
     * Each of the three actions sends Tracking its own constant (1 here, 2 for start delivery, 3
     * for completion) along with the same trackId for start, success and failure. The location
     * value goes only to Tracking, never to the task.
     */
    override fun onArriveShopClick(orderId: String?, shopId: String?, isReConfirm: Boolean) {
        Log.d("ArriveShopClickAfter", "onArriveShopClick:000000")
        // The elapsed time is measured from here: if startTs is 1000 and the callback runs at
        // 1350, tracking receives 350.
        val startTs = System.currentTimeMillis()
        val trackId = Tracking.generateTrackId()
        Tracking.onOnceLocateStart(trackId, 1, shopId, orderId, null, false)
        LocationManager.getInstance().startLocateForOnce(object : LocationListener {
            override fun onReceivedLocation(location: Location) {
                Log.d("ArriveShopClickAfter", "onArriveShopClick:1111111")
                // The request is sent before the success event is logged, and the error callback
                // below does the same, so a failed fix never blocks the action.
                arriveShopClickAfterLocate(orderId, shopId, isReConfirm)
                Tracking.onOnceLocateSuccess(trackId, 1, shopId, orderId, null, System.currentTimeMillis() - startTs, location, false)
            }

            override fun onLocateError(type: LocationErrorEnum, message: String?, error: Any?) {
                Log.d("ArriveShopClickAfter", "onArriveShopClick:44444444")
                arriveShopClickAfterLocate(orderId, shopId, isReConfirm)
                Tracking.onOnceLocateFail(trackId, 1, shopId, orderId, null, System.currentTimeMillis() - startTs, error, false)
            }
        })
    }

    /**
     * StartDeliveryTask carries only the re-confirm flag; the callbacks follow the same loading
     * and cleanup pattern as the arrive-shop listeners.
     */
    fun onStartDeliveryClickAfterLocate(isReConfirm: Boolean) {
        val task = StartDeliveryTask(isReConfirm)
        TasksRepository.getInstance().buildTask(task).activateTask(object : KnightOnSubscriberListener<Boolean>() {
            override fun onStart() {
                mViewContract.showLoading()
            }

            override fun onFinish() {
                mViewContract.hideLoading()
                TasksRepository.getInstance().deleteTask(task)
            }

            override fun onsuccess(model: MotherModel<Boolean>?) {
                mViewContract.hideLoading()
                if (model == null) return
                when (model.errno) {
                    0 -> {
                        // Success clears the in-shop flag set by the ZHUDIAN arrival path, then
                        // refreshes the order list.
                        RiderManager.getInstance().setInShop(false)
                        //刷新订单列表
                        OrderListManager.getInstance().updateOrderList()
                    }
                    // This goes through the presenter's own forwarding method instead of calling
                    // the view directly; either way the view gets the server's errmsg.
                    MotherModel.ERR_LEAVE_ILLEGAL -> showReConfirmStartDeliveryDialog(model.errmsg)
                    else -> ToastHelper.getInstance().showToast(model.errmsg)
                }
            }

            override fun onfailure(e: Throwable?) {
                mViewContract.hideLoading()
                ToastHelper.getInstance().showToast("处理失败：${e?.message}")
                TasksRepository.getInstance().deleteTask(task)
            }
        })
    }

    /**
     * Same locate-then-request pattern as onArriveShopClick, but tracking receives no shop, order
     * or status identifiers.
     */
    override fun onStartDeliveryClick(isReConfirm: Boolean) {
        val startTs = System.currentTimeMillis()
        val trackId = Tracking.generateTrackId()
        Tracking.onOnceLocateStart(trackId, 2, null, null, null, false)
        LocationManager.getInstance().startLocateForOnce(object : LocationListener {
            override fun onReceivedLocation(location: Location) {
                onStartDeliveryClickAfterLocate(isReConfirm)
                Tracking.onOnceLocateSuccess(trackId, 2, null, null, null, System.currentTimeMillis() - startTs, location, false)
            }

            override fun onLocateError(type: LocationErrorEnum, message: String?, error: Any?) {
                onStartDeliveryClickAfterLocate(isReConfirm)
                Tracking.onOnceLocateFail(trackId, 2, null, null, null, System.currentTimeMillis() - startTs, error, false)
            }
        })
    }

    /**
     * The caller supplies the listener, so loading, response handling and deleting the task are
     * entirely up to it. Here the presenter never touches the view.
     */
    override fun onCompleteOrderClick(orderId: String, orderStatus: String, isReConfirm: Boolean, listener: KnightOnSubscriberListener<Boolean>) {
        val startTs = System.currentTimeMillis()
        val trackId = Tracking.generateTrackId()
        Tracking.onOnceLocateStart(trackId, 3, null, orderId, orderStatus, false)
        LocationManager.getInstance().startLocateForOnce(object : LocationListener {
            override fun onReceivedLocation(location: Location) {
                // One CompleteOrderTask is built inside whichever location callback runs, and it
                // is sent whether or not a fix was obtained.
                val task = CompleteOrderTask(orderId, orderStatus, isReConfirm)
                TasksRepository.getInstance().buildTask(task).activateTask(listener)
                Tracking.onOnceLocateSuccess(trackId, 3, null, orderId, orderStatus, System.currentTimeMillis() - startTs, location, false)
            }

            override fun onLocateError(type: LocationErrorEnum, message: String?, error: Any?) {
                val task = CompleteOrderTask(orderId, orderStatus, isReConfirm)
                TasksRepository.getInstance().buildTask(task).activateTask(listener)
                Tracking.onOnceLocateFail(trackId, 3, null, orderId, orderStatus, System.currentTimeMillis() - startTs, error, false)
            }
        })
    }
}
