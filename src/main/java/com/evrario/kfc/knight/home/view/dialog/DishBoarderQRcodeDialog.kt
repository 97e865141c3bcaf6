/*
 * Shows a full-screen dialog with a cabinet QR code for picking up a single order, and polls the
 * server until that order is reported as picked up. One of the public setData overloads must be
 * called before show(): it stores the order and its cabinet info and fills the views. The show
 * listener reads the stored order id and starts polling. The dismiss listener stops polling.
 * Depending on need_confirm_pick, the dialog either closes itself when the pick-up is detected, or
 * waits for the courier to press the confirm button, which reports back through
 * confirmTakeOrderClicked.
 */
package com.evrario.kfc.knight.home.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.managers.BasicOrderCardModel
import com.evrario.kfc.knight.managers.BusMessageManager
import com.evrario.kfc.knight.managers.OrderListManager
import com.evrario.kfc.knight.model.BussMsgType
import com.evrario.kfc.knight.model.CabinetInfo
import com.evrario.kfc.knight.model.OrderModel
import com.evrario.kfc.knight.model.QueryCabinFetchModel
import com.evrario.kfc.knight.mycenter.scancode.code.encode.QREncode
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.task.QueryCabinFetchStatus
import com.evrario.kfc.knight.util.dpToPx
import com.pelverix.android.common.http.rx.TasksRepository
import com.pelverix.android.common.polling.OnPollingListener
import com.pelverix.android.common.polling.PollingHelper
import com.pelverix.android.common.ui.toast.ToastHelper

/**
 * Uses the Dialog style and a layout that fills the window; the back key, touches outside the
 * dialog and cancelBtn are the only exits besides the confirm button and auto-dismiss.
 */
class DishBoarderQRcodeDialog(context: Context) : Dialog(context, R.style.Dialog) {
    /**
     * Only one of orderModel and orderCardModel is expected to be set; if both are set, the show
     * listener takes its order id from orderModel.
     */
    var orderModel: OrderModel? = null
    var orderCardModel: BasicOrderCardModel? = null
    var cabinInfo: CabinetInfo? = null

    /**
     * The last parameter is the manual-click flag; every call site in this dialog passes true.
     */
    private var confirmTakeOrderClicked: ((String, String, Boolean, manualClick: Boolean) -> Unit)? = null
    fun setConfirmTakeOrderClicked(listener: (String, String, Boolean, Boolean) -> Unit) { confirmTakeOrderClicked = listener }

    init {
        setContentView(
            View.inflate(
                context,
                R.layout.layout_dish_boarder_qrcode,
                null
            ), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        findViewById<ImageView>(R.id.cancelBtn).setOnClickListener {
            dismiss()
        }

        // The window attributes are also set to MATCH_PARENT, since the content view's layout
        // params alone do not size the dialog window.
        val lp: WindowManager.LayoutParams = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp
        setCanceledOnTouchOutside(false)

        // The polling lifetime is tied to visibility: it starts here and stops in the dismiss
        // listener.
        setOnShowListener {
            // Stops any loop already running under code 2000 before a new one starts with the same
            // code.
            PollingHelper.getInstance().stopPolling(2000)
            // Throws if neither model was set, so setData must be called before show().
            val orderId = if (orderModel != null) {
                orderModel!!.orderId
            } else {
                orderCardModel!!.orderId
            }

            // Polling runs under code 2000, and onPolling ignores any other loop code.
            PollingHelper.getInstance().startPolling(2000, "", object : OnPollingListener {
                override fun onPolling(loopCode: Int, loopTip: String?) {
                    if (loopCode == 2000) {
                        //查询是已取餐
                        val task: QueryCabinFetchStatus = QueryCabinFetchStatus(orderId)
                        // Each tick builds a new status query task, which the repository later
                        // deletes in onFinish or onfailure.
                        TasksRepository.getInstance().buildTask(task)
                            .activateTask(object : KnightOnSubscriberListener<QueryCabinFetchModel?>() {
                                override fun onFinish() {
                                    TasksRepository.getInstance().deleteTask(task)
                                }

                                override fun onsuccess(model: MotherModel<QueryCabinFetchModel?>?) {
                                    if (model == null) {
                                        return
                                    }

                                    // Responses with a non-zero errno are ignored, and polling
                                    // continues.
                                    if (model.errno == 0) {
                                        // A pick-up is detected only when is_pick is exactly "1".
                                        // The toast, bus event and order list refresh then run on
                                        // every tick that returns "1" while the dialog stays open.
                                        if (model.data?.is_pick == "1") {
                                            ToastHelper.getInstance().showToast("已取餐")
                                            BusMessageManager.getInstance()
                                                .notify(BussMsgType.ORDER_STATUS_CHANGED)
                                            OrderListManager.getInstance().updateOrderList()
                                            // When confirmation is required, the dialog stays open
                                            // after pick-up and waits for the confirm button.
                                            if (cabinInfo?.need_confirm_pick == "0") {
                                                //不用手动点击弹窗确认已取餐，自动关闭弹窗
                                                dismiss()
                                            }
                                        }
                                    }
                                }

                                // On failure the task is removed, and the next tick issues a fresh
                                // query.
                                override fun onfailure(e: Throwable?) {
                                    TasksRepository.getInstance().deleteTask(task)
                                }

                                override fun onStart() {}

                            })
                    }
                }
            }, 0, 4000)
        }
        // Stops the loop on every dismissal, including cancelBtn and the confirm buttons.
        setOnDismissListener {
            PollingHelper.getInstance().stopPolling(2000)
        }
    }

    /**
     * Stores the order as orderModel, the source the show listener prefers for the order id.
     */
    fun setData(orderModel: OrderModel) {
        this.orderModel = orderModel
        this.cabinInfo = orderModel.cabinetInfo
        setData(
            orderModel.cabinetInfo,
            orderModel.orderNum,
            orderModel.orderId,
            orderModel.orderStatus, needTakePhoto = orderModel.isNeedTakePhoto()
        )
    }

    /**
     * Same as the OrderModel overload, but stores the card model, which the show listener falls
     * back to.
     */
    fun setData(orderModel: BasicOrderCardModel) {
        this.orderCardModel = orderModel
        this.cabinInfo = orderModel.cabinetInfo
        setData(
            orderModel.cabinetInfo,
            orderModel.orderNum,
            orderModel.orderId,
            orderModel.orderStatus, needTakePhoto = orderModel.needTakePhoto
        )
    }

    /**
     * Renders the QR code and sets up the tip and confirm views for the two pick-up modes.
     * orderId, orderNum and orderStatus are captured by the click listeners, so later changes to
     * the stored models do not affect them.
     */
    private fun setData(
        cabinetInfo: CabinetInfo?,
        orderNum: String?,
        orderId: String?,
        orderStatus: String?,
        needTakePhoto: Boolean
    ) {
        // Encodes cabinet_qr_code as a 210 dp square bitmap with zero margin.
        val message: String = cabinetInfo?.cabinet_qr_code ?: ""
        val encoder = QREncode.Builder(context).setSize(dpToPx(context, 210f))
            .setContents(message)
            .setMargin(0).build()

        val bitmap = encoder.encodeAsBitmap()
        findViewById<ImageView>(R.id.qrcodeIv).setImageBitmap(bitmap)
        // With null cabinet info, only the QR image is set, and the text views keep their layout
        // defaults.
        if (cabinetInfo != null) {
            // Concatenates the cabinet number and door, then the literal suffix; for example,
            // cabinet_num "A" and cabinet_door "3" give "A3" followed by that suffix.
            findViewById<TextView>(R.id.titleTv).text =
                "${cabinetInfo.cabinet_num}${cabinetInfo.cabinet_door}号门"
            //是否自动确认取餐
            if (cabinetInfo.need_confirm_pick == "0") {
                //自动确认取餐
                findViewById<TextView>(R.id.tipopenFailDetailTv).visibility = View.GONE
                // In automatic mode the confirm button starts hidden and appears only after one of
                // the two failure links below is tapped.
                findViewById<TextView>(R.id.takeOrderConfirmBtn).visibility = View.GONE
                findViewById<TextView>(R.id.tip2Tv).text = "取餐后请及时关闭柜门"
                findViewById<TextView>(R.id.tip3Tv).visibility = View.GONE
                // tip3Tv is styled here while hidden, and becomes visible through the
                // close-failure link.
                findViewById<TextView>(R.id.tip3Tv).setTextColor(Color.parseColor("#E04248"))
                findViewById<ImageView>(R.id.iconIv3).setImageDrawable(context.getDrawable(R.drawable.icon_tips_red_oval))
                findViewById<ImageView>(R.id.iconIv3).visibility = View.GONE
                // The open-failure link hides itself and the close-failure link, shows the detail
                // tip, and reveals the confirm button.
                findViewById<TextView>(R.id.tipOpenFailTv).setOnClickListener {
                    it.visibility = View.GONE
                    findViewById<TextView>(R.id.tip3Tv).visibility = View.GONE
                    findViewById<ImageView>(R.id.iconIv3).visibility = View.GONE
                    findViewById<TextView>(R.id.tipopenFailDetailTv).visibility = View.VISIBLE
                    // Uses the pick-up code when orderNum has text, otherwise the customer's phone
                    // suffix; either way the value sits between 【 and 】.
                    val tip = "若开柜失败，请告知餐厅人员" + if (orderNum.isNullOrEmpty()) {
                        "顾客尾号【${cabinetInfo.user_phone_suffix}】"
                    } else {
                        "取餐码【${orderNum}】"
                    } + "进行取餐"
                    val tipSpanTip = SpannableString(tip)
                    // The span starts at 【 and ends one past 】 because the end index is exclusive;
                    // with orderNum "88" it colours "【88】".
                    tipSpanTip.setSpan(
                        ForegroundColorSpan(
                            Color.parseColor(
                                "#D62F35"
                            )
                        ), tip.indexOf("【"), tip.indexOf("】") + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    findViewById<TextView>(R.id.tipopenFailDetailTv).text = tipSpanTip
                    findViewById<TextView>(R.id.tipCloseFailTv).visibility = View.GONE
                    findViewById<TextView>(R.id.takeOrderConfirmBtn).visibility = View.VISIBLE
                    // Dismisses before invoking the callback; the !! on orderId and orderStatus
                    // throws at click time if either is null.
                    findViewById<TextView>(R.id.takeOrderConfirmBtn).setOnClickListener {
                        this.dismiss()
                        confirmTakeOrderClicked?.invoke(orderId!!, orderStatus!!, needTakePhoto, true)
                    }
                }
                // The close-failure link shows tip3 with its icon and the confirm button, but
                // leaves the open-failure link visible.
                findViewById<TextView>(R.id.tipCloseFailTv).setOnClickListener {
                    it.visibility = View.GONE
                    findViewById<TextView>(R.id.tip3Tv).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iconIv3).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.takeOrderConfirmBtn).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.takeOrderConfirmBtn).setOnClickListener {
                        this.dismiss()
                        confirmTakeOrderClicked?.invoke(orderId!!, orderStatus!!, needTakePhoto, true)
                    }
                }
            } else {
                //手动确认取餐
                findViewById<TextView>(R.id.tipopenFailDetailTv).visibility = View.GONE
                // In manual mode the confirm button is visible from the start, and the
                // close-failure link is hidden.
                findViewById<TextView>(R.id.takeOrderConfirmBtn).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tip3Tv).visibility = View.GONE
                findViewById<ImageView>(R.id.iconIv3).visibility = View.GONE
                findViewById<TextView>(R.id.tip2Tv).text = "取餐后请及时关闭柜门，并手动确认"
                findViewById<TextView>(R.id.tipCloseFailTv).visibility = View.GONE
                // Shortens tip2Tv to drop the manual-confirm wording, and shows the same
                // highlighted fallback tip as the automatic branch.
                findViewById<TextView>(R.id.tipOpenFailTv).setOnClickListener {
                    it.visibility = View.GONE
                    findViewById<TextView>(R.id.tip2Tv).text = "取餐后请及时关闭柜门"
                    findViewById<TextView>(R.id.tipopenFailDetailTv).visibility = View.VISIBLE
                    // Builds the same text as the automatic branch: the pick-up code when present,
                    // otherwise the phone suffix.
                    val tip = "若开柜失败，请告知餐厅人员" + if (orderNum.isNullOrEmpty()) {
                        "顾客尾号【${cabinetInfo.user_phone_suffix}】"
                    } else {
                        "取餐码【${orderNum}】"
                    } + "进行取餐"
                    val tipSpanTip = SpannableString(tip)
                    tipSpanTip.setSpan(
                        ForegroundColorSpan(
                            Color.parseColor(
                                "#D62F35"
                            )
                        ), tip.indexOf("【"), tip.indexOf("】") + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    findViewById<TextView>(R.id.tipopenFailDetailTv).text = tipSpanTip
                    findViewById<TextView>(R.id.tipCloseFailTv).visibility = View.GONE
                    findViewById<TextView>(R.id.takeOrderConfirmBtn).visibility = View.VISIBLE
                }
                // In manual mode this is the only path that reports the pick-up, since the poll
                // never dismisses the dialog here.
                findViewById<TextView>(R.id.takeOrderConfirmBtn).setOnClickListener {
                    this.dismiss()
                    confirmTakeOrderClicked?.invoke(orderId!!, orderStatus!!, needTakePhoto, true)
                }
            }

        }
    }

    /**
     * Overridden with an empty body so that Dialog's default cancel on back does not run.
     */
    override fun onBackPressed() {
        // The back key does not close this dialog
    }
}
