/*
 * Shows the action buttons at the bottom of an order detail screen and sends the matching rider
 * request when one is tapped. showBtnWithOrderStatus must run first, because it stores the
 * activity, order model, id, status and optional combined ids that every handler reads later. The
 * order status, the cabinet info and the rider type pick one of three layouts and wire its click
 * listener. The listeners open confirmation dialogs, then call arrivedShop, takeOrder,
 * completeOrder or ConfirmTakeOrderTask, and react to the returned errno with toasts, follow-up
 * dialogs and bus notifications. Requests run behind the host activity's loading dialog when it
 * implements OrderPageInterface.
 */
package com.evrario.kfc.knight.orderdetail.view

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.home.takephoto.OrderTakePhotoCallback
import com.evrario.kfc.knight.home.takephoto.OrderTakePhotoErrorType
import com.evrario.kfc.knight.home.takephoto.OrderTakePhotoManager
import com.evrario.kfc.knight.home.view.dialog.CompleteOrderDialog
import com.evrario.kfc.knight.home.view.dialog.DishBoarderInfoFailedDialog
import com.evrario.kfc.knight.home.view.dialog.DishBoarderQRcodeDialog
import com.evrario.kfc.knight.home.view.dialog.ReConfirmArriveShopDialog
import com.evrario.kfc.knight.home.view.dialog.ReConfirmCompleteOrderDialog
import com.evrario.kfc.knight.managers.BusMessageManager
import com.evrario.kfc.knight.managers.OrderListManager
import com.evrario.kfc.knight.managers.RiderManager
import com.evrario.kfc.knight.managers.RiderType
import com.evrario.kfc.knight.model.BussMsgType
import com.evrario.kfc.knight.model.OrderModel
import com.evrario.kfc.knight.model.OrderStatus
import com.evrario.kfc.knight.model.PickupOrderRstInfo
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.task.ConfirmTakeOrderTask
import com.evrario.kfc.knight.net.task.arrivedShop
import com.evrario.kfc.knight.net.task.completeOrder
import com.evrario.kfc.knight.net.task.takeOrder
import com.evrario.kfc.knight.orderdetail.OrderPageInterface
import com.evrario.kfc.knight.widget.BottomSelectPopupWindow
import com.evrario.kfc.knight.widget.OrderProblemSelectorAdapterBuilder
import com.pelverix.android.common.http.rx.TasksRepository
import com.pelverix.android.common.ui.CommonUiUtil
import com.pelverix.android.common.ui.dialog.CommonDialogUtil
import com.pelverix.android.common.ui.toast.ToastHelper

/**
 * The three constructors all inflate the same layout, so the child containers are bound no matter
 * how the view is created.
 */
class OrderDetailButtonView : RelativeLayout {
    /**
     * Copied from mOrderModel in showBtnWithOrderStatus; the request calls send this copy, not the
     * model's current field.
     */
    private lateinit var mOrderStatus: String
    private lateinit var mOrderId: String
    /**
     * When non-null and non-empty, replaces mOrderId as the id list sent by the arrive-at-shop
     * request.
     */
    private var mOrderIds: String? = null
    private lateinit var mActivity: Activity
    private lateinit var mLlLeftRightBtn: LinearLayout
    private lateinit var mRlIconBtn: RelativeLayout
    private lateinit var mLlOneBtn: LinearLayout
    /**
     * Created on the first tap of the problem button and reused afterwards; each tap installs a
     * new adapter.
     */
    private var popupWindow: BottomSelectPopupWindow<OrderProblemSelectorAdapterBuilder.MenuBean>? = null
    /**
     * Shared by all handlers. confirmTakeOverAct writes the server's cabinet info back into it, so
     * later dialogs see the updated cabinet state.
     */
    private lateinit var mOrderModel: OrderModel

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
    ) {
        init(context)
    }

    /**
     * Binds the three button containers once; each layout method only toggles their visibility and
     * relabels their children.
     */
    private fun init(context: Context) {
        inflate(context, R.layout.view_order_detail_button, this)

        mLlLeftRightBtn = findViewById(R.id.ll_left_right_btn)
        mRlIconBtn = findViewById(R.id.rl_icon_btn)
        mLlOneBtn = findViewById(R.id.ll_one_btn)
    }

    //自动匹配按钮的显示与逻辑
    fun showBtnWithOrderStatus(activity: Activity, model: OrderModel, orderIds: String?) {
        // All later handlers read these fields, so calling any action before this method throws an
        // uninitialized-property error.
        mActivity = activity
        mOrderModel = model
        mOrderStatus = mOrderModel.orderStatus
        mOrderId = mOrderModel.orderId
        mOrderIds = orderIds
        // Containers are hidden before one layout is chosen, so a re-bind for a new status does
        // not leave an old button visible.
        mLlOneBtn.visibility = View.GONE
        mRlIconBtn.visibility = View.GONE
        mLlOneBtn.visibility = View.GONE
        visibility = View.VISIBLE

        // Status is compared through valueString(), so the model's orderStatus must hold that
        // exact string form. Any status without a branch hides the whole view.
        when (mOrderStatus) {
            OrderStatus.Accepted.valueString() -> arriveShopButtonAction()
            OrderStatus.ArrivedInShop.valueString() -> {
                // An arrived order with no cabinet info is picked up at the counter; with cabinet
                // info, the rider gets the cabinet code button instead.
                when (model.cabinetInfo) {
                    null -> toFetchButtonAction()
                    else -> toShowQRCodeAction()
                }
            }
            OrderStatus.Fetched.valueString() ->
                when (RiderManager.getInstance().riderType) {
                    // Only a ZHUDIAN rider who is currently marked in the shop sees the static
                    // fetched label. Every other fetched case gets the problem and deliver
                    // buttons.
                    RiderType.ZHUDIAN -> when (RiderManager.getInstance().isInShop()) {
                        true -> fetchedButtonAction()
                        false -> toSendButtonAction()
                    }
                    else -> toSendButtonAction()
                }
            else -> {
                visibility = View.GONE
            }
        }
    }

    /**
     *  到店按钮逻辑
     */
    private fun arriveShopButtonAction() {
        // Clearing the compound drawables matters because btn_one is shared with the cabinet code
        // layout, which sets an icon on it.
        mLlOneBtn.visibility = View.VISIBLE
        val btn1 = mLlOneBtn.findViewById<TextView>(R.id.btn_one)
        btn1.text = "确认到店"
        btn1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        mLlOneBtn.let {
            it.setOnClickListener {
                // The first request is never forced; a forced retry only comes from
                // ReConfirmArriveShopDialog after an ERR_ARRIVE_ILLEGAL reply.
                sendArriveShopTask(false)//isForce=false
            }
        }
    }

    /**
     * Sets up the cabinet code button; the dialog it opens depends on the cabinet's complete_flag
     * at the moment of the tap.
     */
    private fun toShowQRCodeAction() {
        mLlOneBtn.visibility = View.VISIBLE
        val tvOrderRequire = mLlOneBtn.findViewById<TextView>(R.id.btn_one)
        tvOrderRequire.text = "开柜码"
        tvOrderRequire.setCompoundDrawablesWithIntrinsicBounds(CommonUiUtil.getDrawable(context, R.drawable.icon_erweima), null, null, null)

        mLlOneBtn.let {
            it.setOnClickListener {
                val cabinetInfo = mOrderModel.cabinetInfo
                // A complete_flag of "0" gets the failure dialog, and any other value gets the QR
                // dialog. Both dialogs call back into confirmTakeOver.
                if (cabinetInfo != null && cabinetInfo.complete_flag != "0") {
                    val qrcodeDialog = DishBoarderQRcodeDialog(context)
                    // The dialog passes its four values positionally, so its second value arrives
                    // as confirmTakeOver's orderStatus parameter.
                    qrcodeDialog.setConfirmTakeOrderClicked { orderId, orderIds, isNeedTakePhoto, isForceTakeover -> confirmTakeOver(orderId, orderIds, isNeedTakePhoto, isForceTakeover)  }
                    qrcodeDialog.setData(mOrderModel)
                    qrcodeDialog.show()
                } else {
                    val failedDialog = DishBoarderInfoFailedDialog(context)
                    failedDialog.setConfirmTakeOrderClicked { orderId, orderIds, isNeedTakePhoto, isForceTakeover -> confirmTakeOver(orderId, orderIds, isNeedTakePhoto, isForceTakeover)  }
                    failedDialog.setData(mOrderModel)
                    failedDialog.show()
                }
            }
        }
    }

    /**
     * Confirms the cabinet pickup, taking a photo first when the caller asks for one.
     */
    internal fun confirmTakeOver(orderId: String, orderStatus: String, isNeedTakePhoto: Boolean, isForceTakeover: Boolean) {

        if (isNeedTakePhoto) {
            // The request goes out only after a successful photo result. A failed photo shows the
            // error type's message and sends nothing.
            OrderTakePhotoManager.getInstance().takePhoto(false, orderId, null, null, object : OrderTakePhotoCallback {
                override fun onResult(s: String?, isSuccess: Boolean, orderTakePhotoErrorType: OrderTakePhotoErrorType?) {
                    if (isSuccess) {
                        confirmTakeOverAct(orderId, orderStatus, isForceTakeover)
                    } else {
                        ToastHelper.getInstance().showToast(orderTakePhotoErrorType?.message.toString())
                    }
                }
            })
        } else {
            confirmTakeOverAct(orderId, orderStatus, isForceTakeover)
        }

    }

    /**
     * Sends the pickup confirmation and turns errno 400001 into a refreshed cabinet dialog.
     */
    private fun confirmTakeOverAct(orderId: String, orderStatus: String, isForceTakeover: Boolean) {
        // The force flag is sent as a string: true becomes "1" and false becomes "0".
        val confirmTakeOrdertask = ConfirmTakeOrderTask(orderId, orderStatus, if (isForceTakeover) "1" else "0")
        TasksRepository.getInstance().buildTask(confirmTakeOrdertask)
                .activateTask(object : KnightOnSubscriberListener<PickupOrderRstInfo>() {
                    override fun onFinish() {
                        // The task is removed from the repository in onFinish and again in
                        // onfailure, so the repository does not keep the finished task.
                        TasksRepository.getInstance().deleteTask(confirmTakeOrdertask)
                    }

                    override fun onStart() {
                    }

                    override fun onsuccess(mother: MotherModel<PickupOrderRstInfo>?) {
                        mother?.let {
                            // On errno 0 the bus ORDER_STATUS_CHANGED event and the order list
                            // refresh let other screens pick up the new status.
                            if (it.errno == 0) {
                                ToastHelper.getInstance().showToast("已取餐")
                                BusMessageManager.getInstance().notify(BussMsgType.ORDER_STATUS_CHANGED)
                                OrderListManager.getInstance().updateOrderList()
                            } else if (it.errno == 400001) {
                                val payCash = it.data?.cabinetInfo
                                if (payCash != null) {
                                    // Same choice as in toShowQRCodeAction: "0" reopens the
                                    // failure dialog, and anything else reopens the QR dialog.
                                    if (payCash.complete_flag == "0") {
                                        val failedDialog = DishBoarderInfoFailedDialog(context)
                                        failedDialog.setConfirmTakeOrderClicked { orderId, orderIds, isNeedTakePhoto, isForceTakeover -> confirmTakeOver(orderId, orderIds, isNeedTakePhoto, isForceTakeover) }
                                        mOrderModel.let { m -> m.cabinetInfo = payCash }
                                        failedDialog.setData(mOrderModel)
                                        failedDialog.show()
                                    } else {
                                        val qrcodeDialog = DishBoarderQRcodeDialog(context)
                                        qrcodeDialog.setConfirmTakeOrderClicked { orderId, orderIds, isNeedTakePhoto, isForceTakeover -> confirmTakeOver(orderId, orderIds, isNeedTakePhoto, isForceTakeover) }
                                        mOrderModel.let { m -> m.cabinetInfo = payCash }
                                        qrcodeDialog.setData(mOrderModel)
                                        qrcodeDialog.show()
                                    }
                                }
                                // The error toast, detail refresh and list update run for errno
                                // 400001 even when the response carries no cabinet info and no
                                // dialog opens.
                                ToastHelper.getInstance().showToast(it.errmsg)
                                BusMessageManager.getInstance().notify(BussMsgType.REFRESH_ORDER_DETAIL)
                                OrderListManager.getInstance().updateOrderList()
                            } else {
                                it.errmsg.let { ToastHelper.getInstance().showToast(it) }
                            }
                        }
                    }

                    override fun onfailure(e: Throwable?) {
                        // Transport errors show the throwable's message and release the task here
                        // as well.
                        ToastHelper.getInstance().showToast(e?.message)
                        TasksRepository.getInstance().deleteTask(confirmTakeOrdertask)
                    }
                })
    }

    /**
     * Sets up the counter pickup button; a tap first shows a confirm dialog, and only its positive
     * button sends takeOrder.
     */
    private fun toFetchButtonAction() {
        mLlOneBtn.visibility = View.VISIBLE
        val btn1 = mLlOneBtn.findViewById<TextView>(R.id.btn_one)
        btn1.text = "取餐"
        btn1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        mLlOneBtn.let {
            it.setOnClickListener {
                // the confirm dialog stays open until the request finishes
                fun dialogAction(dialog: DialogInterface) {
                    // The loading dialog and the confirm dialog are both closed in onFinish, so
                    // they stay up until the request ends on any path.
                    showLoading()
                    // Sends the model's isNeedTakePhoto() along with the id and status; no photo
                    // is taken here, unlike confirmTakeOver.
                    takeOrder(mOrderId, mOrderStatus, mOrderModel.isNeedTakePhoto(), object : KnightOnSubscriberListener<PickupOrderRstInfo>() {
                        override fun onsuccess(mother: MotherModel<PickupOrderRstInfo>?) {
                            mother?.let {
                                if (it.errno == 0) {
                                    ToastHelper.getInstance().showToast("已取餐")
                                    BusMessageManager.getInstance().notify(BussMsgType.ORDER_STATUS_CHANGED)
                                } else {
                                    // A non-zero errno with an empty errmsg falls back to the
                                    // generic failure text.
                                    mother.errmsg.let { m ->
                                        if (m.isNotEmpty()) {
                                            ToastHelper.getInstance().showToast(it.errmsg)
                                        } else {
                                            ToastHelper.getInstance().showToast("处理失败")
                                        }
                                    }
                                }
                            }
                        }

                        override fun onfailure(e: Throwable?) {}
                        override fun onFinish() {
                            dismissLoading()
                            dialog.dismiss()
                        }

                        override fun onStart() {
                        }

                    })
                }
                // Counts as a big order only when isBigOrder is "1" and suborderNum parses above
                // 1. For example, "1" with "3" gives true, while "1" with "1" or a non-numeric
                // count gives false.
                var isBigOrder = false
                if ("1" == mOrderModel.isBigOrder) {
                    val orderNum = mOrderModel.suborderNum.toIntOrNull() ?: 0
                    if (orderNum > 1) {
                        isBigOrder = true
                    }
                }
                // Big orders get a dialog naming the number of sub-orders; both variants run the
                // same dialogAction on confirm.
                if (isBigOrder) {
                    CommonDialogUtil.createConfirmDialog(
                            mActivity,
                            "确认全部取餐",
                            "该单为大额单，拆分为 ${mOrderModel.suborderNum} 单，请核对全部餐品、骑手确认全部完成。",
                            "确认取餐",
                            R.color.color_e7091d,
                            "取消",
                            { d, _ ->
                                kotlin.run {
                                    dialogAction(d)
                                }
                            },
                            { d, _ ->
                                kotlin.run {
                                    d.dismiss()
                                }
                            }
                    ).show()
                } else {
                    // The ordinary pickup dialog has an empty title and a reminder to check the
                    // goods, remarks and invoice.
                    CommonDialogUtil.createConfirmDialog(
                            mActivity,
                            "",
                            "取货前请检查商品、核对备注与发票",
                            "确定",
                            R.color.color_e7091d,
                            "取消",
                            { d, _ ->
                                kotlin.run {
                                    dialogAction(d)
                                }
                            },
                            { d, _ ->
                                kotlin.run {
                                    d.dismiss()
                                }
                            }
                    ).show()
                }
            }
        }
    }

    /**
     * Sets up the left/right pair used after pickup: problem report on the left and delivery
     * confirmation on the right.
     */
    private fun toSendButtonAction() {
        mLlLeftRightBtn.visibility = View.VISIBLE
        val btn1 = mLlLeftRightBtn.findViewById<TextView>(R.id.btn_left)
        val btn2 = mLlLeftRightBtn.findViewById<TextView>(R.id.btn_right)
        // A mother order always shows the problem button. Any other order hides it when
        // suborderNum parses above 1, so "2" hides it, while "1" or a non-numeric value shows it.
        if (mOrderModel.isMotherOrder()) {
            btn1.visibility = View.VISIBLE
        } else {
            val orderNum = mOrderModel.suborderNum.toIntOrNull() ?: 0
            if (orderNum > 1) {
                btn1.visibility = View.GONE
            } else {
                btn1.visibility = View.VISIBLE
            }
        }
        // Only the problem popup is opened here; the actual report is handled by the adapter built
        // in showOrderProblemPopupWindow.
        btn1.text = "问题订单"
        btn2.text = "确认送达"
        btn1.apply {
            setOnClickListener {
                fun dialogAction() {
                    showOrderProblemPopupWindow()
                }
                dialogAction()
            }
        }

        btn2.apply {
            setOnClickListener {
                fun dialogAction() {
                    // A mother order with cash above zero opens the settlement dialog first; every
                    // other order completes directly without forcing.
                    if (mOrderModel.cash > 0 && mOrderModel.isMotherOrder()) {
                        showCompleteOrderDialog()
                    } else {
                        sendCompleteOrderTask(false)//isForce=false
                    }
                }

                // Uses the same big-order test as the pickup button: "1" plus more than one
                // sub-order.
                var isBigOrder = false
                if (mOrderModel.isBigOrder == "1") {
                    val orderNum = mOrderModel.suborderNum.toIntOrNull() ?: 0
                    if (orderNum > 1) {
                        isBigOrder = true
                    }
                }
                if (isBigOrder) {
                    CommonDialogUtil.createConfirmDialog(
                            mActivity,
                            "确认全部送达",
                            "该单为大额单，拆分为 ${mOrderModel.suborderNum} 单，请确保骑手将全部餐品配送完成。",
                            "确认送达",
                            R.color.color_e7091d,
                            "取消",
                            { d, _ ->
                                kotlin.run {
                                    // After confirmation, dialogAction either sends completion or
                                    // opens the settlement dialog, and the confirm dialog is
                                    // closed right away, unlike the pickup flow.
                                    dialogAction()
                                    d.dismiss()
                                }
                            },
                            { d, _ ->
                                kotlin.run {
                                    d.dismiss()
                                }
                            }
                    ).show()
                } else {
                    // A non-big order skips dialogAction and always opens the settlement dialog,
                    // whatever its cash or mother-order state.
                    showCompleteOrderDialog()
                }

            }
        }
    }

    /**
     * The first listener does nothing; only the second one, for confirming delivery, sends the
     * unforced completion request.
     */
    internal fun showCompleteOrderDialog() {
        CompleteOrderDialog(
                mActivity,
                mOrderModel, View.OnClickListener {
        }, View.OnClickListener {
            //点击结算确认送达
            sendCompleteOrderTask(false)//isForce = false
        }
        ).show()
    }

    /**
     * Marks the rider as arrived; isForce is true only for the retry from the reconfirm dialog.
     */
    internal fun sendArriveShopTask(isForce: Boolean) {
        var arriveIds = mOrderId
        // A non-empty combined id string sent by the caller overrides the single order id. For
        // example, with mOrderIds "a,b" the request uses "a,b" rather than mOrderId.
        if ((mOrderIds != null) && mOrderIds!!.isNotEmpty()) {
            arriveIds = mOrderIds!!
        }
        // Paired with dismissLoading in onFinish, which closes the loading dialog on every
        // outcome.
        showLoading()
        arrivedShop(arriveIds, mOrderModel.shopId, isForce, object : KnightOnSubscriberListener<Boolean>() {
            override fun onsuccess(mother: MotherModel<Boolean>?) {
                mother?.let {
                    when (it.errno) {
                        0 -> {
                            // A ZHUDIAN rider is also flagged in the shop, which changes which
                            // layout showBtnWithOrderStatus picks for fetched orders.
                            if (RiderManager.getInstance().isZhudianRider()) {
                                RiderManager.getInstance().setInShop(true)
                            }
                            ToastHelper.getInstance().showToast("已到店")
                            BusMessageManager.getInstance().notify(BussMsgType.REFRESH_ORDER_DETAIL)
                        }

                        // For this code, the reconfirm dialog repeats the request with the same
                        // ids and isForce true, then closes itself.
                        MotherModel.ERR_ARRIVE_ILLEGAL -> {
                            ReConfirmArriveShopDialog(
                                    context,
                                    arriveIds,
                                    mOrderModel.shopId,
                                    mother.errmsg
                            ) { dialog -> sendArriveShopTask(true);dialog.dismiss() }.show()
                        }
                        else -> {
                            // A null response and an empty errmsg both end in the generic failure
                            // toast.
                            mother.errmsg.let { m ->
                                if (m.isNotEmpty()) {
                                    ToastHelper.getInstance().showToast(mother.errmsg)
                                } else {
                                    ToastHelper.getInstance().showToast("处理失败")
                                }
                            }
                        }
                    }
                } ?: ToastHelper.getInstance().showToast("处理失败")
            }

            override fun onfailure(e: Throwable?) {}
            override fun onFinish() {
                dismissLoading()
            }

            override fun onStart() {
            }

        })
    }

    /**
     * Completes delivery for mOrderId with its stored status; isForce is true only for the retry
     * from ReConfirmCompleteOrderDialog.
     */
    internal fun sendCompleteOrderTask(isForce: Boolean) {
        showLoading()
        completeOrder(mOrderId, mOrderStatus, isForce, object : KnightOnSubscriberListener<Boolean>() {
            override fun onsuccess(mother: MotherModel<Boolean>?) {
                mother?.let {
                    when (it.errno) {
                        0 -> {
                            ToastHelper.getInstance().showToast("已完成")
                            BusMessageManager.getInstance().notify(BussMsgType.ORDER_STATUS_CHANGED)
                        }
                        // The reconfirm dialog resends this request with isForce true and then
                        // closes.
                        MotherModel.ERR_COMPLETE_ILLEGAL -> {
                            //回调无法送达提示
                            ReConfirmCompleteOrderDialog(
                                    context,
                                    mother.errmsg
                            ) { dialog -> sendCompleteOrderTask(true);dialog.dismiss() }.show()
                        }
                        // The rider must return cash to the shop. The status-changed event is sent
                        // only when the tip dialog's button is tapped, not when the reply arrives.
                        MotherModel.ERR_COMPLETE_BIG_CASH -> {
                            CommonDialogUtil.createTipDialog(
                                    context,
                                    "请返回门店交款",
                                    mother.errmsg,
                                    "知道了",
                                    R.color.color_333333,
                                    { dialog: DialogInterface, _: Int ->
                                        dialog.dismiss()
                                        BusMessageManager.getInstance().notify(BussMsgType.ORDER_STATUS_CHANGED)
                                    }
                            ).show()
                        }
                        // This tip dialog only closes itself and sends no refresh event.
                        MotherModel.ENTERPRISE_COMPLETE_WITHOUT_PICKUP -> {
                            CommonDialogUtil.createTipDialog(context, mother.errmsg,
                                "我知道了", R.color.kfc_red, { dialog, _ -> dialog.dismiss() }).show()
                        }
                        else -> {
                            mother.errmsg.let { m ->
                                if (m.isNotEmpty()) {
                                    ToastHelper.getInstance().showToast(mother.errmsg)
                                } else {
                                    ToastHelper.getInstance().showToast("处理失败")
                                }
                            }

                        }
                    }
                } ?: ToastHelper.getInstance().showToast("处理失败")
            }

            // Unlike the arrive and pickup requests, a transport error here shows a toast with the
            // throwable's message.
            override fun onfailure(e: Throwable?) {
                ToastHelper.getInstance().showToast("处理失败：${e?.message}")
            }

            override fun onFinish() {
                dismissLoading()
            }

            override fun onStart() {
            }

        })
    }

    /**
     * A label with no click listener is wired here, so a ZHUDIAN rider in the shop has no action
     * on a fetched order.
     */
    private fun fetchedButtonAction() {
        mRlIconBtn.visibility = View.VISIBLE
        val btn1 = mRlIconBtn.findViewById<TextView>(R.id.btn_with_icon)
        btn1.text = "已取餐"
        btn1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
    }

    private fun showOrderProblemPopupWindow() {
        // The popup is created lazily with the activity stored by showBtnWithOrderStatus.
        if (null == popupWindow) {
            popupWindow = BottomSelectPopupWindow(mActivity)
        }
        // totalPrice is read as hundredths and shown with two decimals. For example, "2550"
        // becomes "25.50", and a non-numeric value becomes "0.00".
        val cash = mOrderModel.totalPrice.toDoubleOrNull()?.let { String.format("%.2f", it / 100) } ?: "0.00"
        popupWindow?.setAdapter(OrderProblemSelectorAdapterBuilder(mActivity,
                mOrderId,
                mOrderStatus,
                cash,
                object : OrderProblemSelectorAdapterBuilder.OnItemClickListener {
                    // The adapter's click callback only dismisses the popup; the item's own
                    // handling sits inside the adapter builder.
                    override fun onClick(v: View) {
                        popupWindow?.dismiss()
                    }
                }).mAdapter)
        // The popup is anchored to the activity's decor view at offset 0,0 with no gravity.
        val mainView = mActivity.window.decorView

        popupWindow?.showAtLocation(
                mainView, Gravity.NO_GRAVITY, 0, 0
        )
    }

    /**
     * Does nothing when the activity does not implement OrderPageInterface, so requests then run
     * without a loading dialog.
     */
    fun showLoading() {
        (mActivity as? OrderPageInterface)?.showLoadingDialog()
    }

    /**
     * Called from the request listeners' onFinish; like showLoading, it is a no-op for activities
     * without OrderPageInterface.
     */
    fun dismissLoading() {
        (mActivity as? OrderPageInterface)?.dismissLoadingDialog()
    }
}
