/*
 * A ConstraintLayout card that shows one order from an OrderThumbnailCardModel and lets the
 * courier confirm a pickup. Each setData call runs a fixed series of private updaters, then
 * applies enterprise styling, the bottom line and the card's click target. Most updaters set a
 * section's visibility from a model flag or an empty string and fill the section only when it is
 * shown. The take-order button leads through a cabinet dialog or a confirmation dialog, then an
 * optional photo step, to a ConfirmTakeOrderTask run through TasksRepository. When errno is zero,
 * OrderListManager is asked to refresh the order list.
 */
package com.evrario.kfc.knight.home.view.card

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.extensions.hidden
import com.evrario.kfc.knight.home.takephoto.OrderTakePhotoCallback
import com.evrario.kfc.knight.home.takephoto.OrderTakePhotoErrorType
import com.evrario.kfc.knight.home.takephoto.OrderTakePhotoManager
import com.evrario.kfc.knight.home.view.dialog.DishBoarderInfoFailedDialog
import com.evrario.kfc.knight.home.view.dialog.DishBoarderQRcodeDialog
import com.evrario.kfc.knight.home.view.element.LeftTimeView
import com.evrario.kfc.knight.home.view.element.PriceView
import com.evrario.kfc.knight.managers.OrderListManager
import com.evrario.kfc.knight.managers.OrderThumbnailCardModel
import com.evrario.kfc.knight.model.OrderConcealPhoneModel
import com.evrario.kfc.knight.model.PickupOrderRstInfo
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.task.ConfirmTakeOrderTask
import com.evrario.kfc.knight.orderdetail.EnterpriseOrderDetailActivity
import com.evrario.kfc.knight.orderdetail.OrderDetailActivity
import com.evrario.kfc.knight.util.ClickThrottle
import com.evrario.kfc.knight.util.callConcealPhone
import com.evrario.kfc.knight.util.dpToPx
import com.pelverix.android.common.http.rx.TasksRepository
import com.pelverix.android.common.ui.dialog.CommonDialogUtil
import com.pelverix.android.common.ui.toast.ToastHelper
import kotlinx.android.synthetic.main.view_order_thumbnail_card.view.*

class ViewOrderThumbnailCard @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    // Inflating with this as the parent makes the layout's views children of the card, so the
    // synthetic view properties used below resolve against them.
    init {
        View.inflate(context, R.layout.view_order_thumbnail_card, this)
    }

    // The card can be given a new model at any time. Each call replaces every click listener, so
    // the listeners always act on the latest model rather than one from an earlier call.
    fun setData(orderThumbnailCard: OrderThumbnailCardModel, hideBottomLine: Boolean = false) {
        updateBottomButtons(orderThumbnailCard)
        setLeftTimeModel(orderThumbnailCard)
        setUserInfoModel(orderThumbnailCard)
        setDestModel(orderThumbnailCard)
        updateOrderNum(orderThumbnailCard)
        updateButton(orderThumbnailCard)
        updatePrice(orderThumbnailCard)

        // A card counts as an enterprise card only when qiyeNum is non-empty. For such a card, the
        // enterprise number is shown and mainCl's background is cleared, because resource 0
        // removes the background.
        tvThumbnailEnterpriseNumber.hidden = orderThumbnailCard.qiyeNum.isEmpty()
        if (!tvThumbnailEnterpriseNumber.hidden) {
            tvThumbnailEnterpriseNumber.text = orderThumbnailCard.qiyeNum
            mainCl.setBackgroundResource(0)
        }

        // This estimate view is for enterprise cards only; the left-time section has its own
        // estimate view. For example, when qiyeNum is "" this view stays hidden even if
        // showEstimateDishesTime is true.
        estimateDishesTimeViewInThumbnailCard.hidden = tvThumbnailEnterpriseNumber.hidden || !orderThumbnailCard.showEstimateDishesTime
        if (!estimateDishesTimeViewInThumbnailCard.hidden) {
            estimateDishesTimeViewInThumbnailCard.updateTime(orderThumbnailCard.estimateDishTime)
        }

        // There are three outcomes. The line is GONE when the caller asks, INVISIBLE on a normal
        // card (it keeps its space) and VISIBLE on an enterprise card.
        if (hideBottomLine) {
            bottomLineThumbnailInOrderThumbnailCard.visibility = View.GONE
        } else {
            bottomLineThumbnailInOrderThumbnailCard.visibility = if (tvThumbnailEnterpriseNumber.hidden) View.INVISIBLE else View.VISIBLE
        }

        // The destination depends on qiyeNum: enterprise cards open the enterprise detail screen
        // with group and sub-group, and all other cards open the normal order detail.
        setOnClickListener {
            // The enterprise branch uses a safe cast, so nothing happens when the context is not
            // an Activity.
            if (orderThumbnailCard.qiyeNum.isNotEmpty()) {
                (context as? Activity)?.let { activity ->
                    EnterpriseOrderDetailActivity.navigate(activity, orderThumbnailCard.enterpriseGroup, orderThumbnailCard.enterpriseSubGroup, orderThumbnailCard.orderId, orderThumbnailCard.orderIds)
                }
            } else {
                // This branch uses a plain cast, so the card must be hosted in an Activity
                // context.
                OrderDetailActivity.navigate(context as Activity, orderThumbnailCard.orderId, orderThumbnailCard.orderIds)
            }
        }
    }

    // The error button's visibility is only recomputed while the confirm wrapper is shown, because
    // a hidden wrapper hides the button with it.
    private fun updateBottomButtons(model: OrderThumbnailCardModel){
        confirmWrapperInOrderThumbnailCard.hidden = !model.showConfirmAndQuestionButton
        if(confirmWrapperInOrderThumbnailCard.hidden) return
        btnErrorOrderInOrderThumbnailCard.hidden = !model.shouldShowErrorBtn()
    }

    // The left-time view is filled only when showLeftTime is set. Its estimate view also needs
    // showEstimateDishesTime.
    private fun setLeftTimeModel(model: OrderThumbnailCardModel) {
        leftTimeContainerClInOrderThumbnailCard.hidden = !model.showLeftTime
        if(!leftTimeContainerClInOrderThumbnailCard.hidden){
            leftTimeViewInOrderThumbnailCard.update(LeftTimeView.LeftModel(model.leftTimeLeftText, model.leftTimeNumText, model.leftTimeColor))
        }
        estimateDishesTimeViewWithLeftTime.hidden = leftTimeContainerClInOrderThumbnailCard.hidden || !model.showEstimateDishesTime
        if(!estimateDishesTimeViewWithLeftTime.hidden){
            estimateDishesTimeViewWithLeftTime.updateTime(model.estimateDishTime)
        }
    }

    // An empty takeButtonText hides the button and leaves its old listener in place. Otherwise the
    // button is styled by its text and by whether the card is an enterprise card.
    private fun updateButton(model: OrderThumbnailCardModel) {
        btnTakeOrderInOrderThumbnailCard.hidden = model.takeButtonText.isEmpty()
        if (btnTakeOrderInOrderThumbnailCard.hidden) return
        btnTakeOrderInOrderThumbnailCard.text = model.takeButtonText
        when {
            // For "已取餐", the button loses its background and gets an empty listener, which
            // replaces whatever action a previous model had attached.
            model.takeButtonText == "已取餐" -> {
                //显示已完成按钮
                btnTakeOrderInOrderThumbnailCard.text = model.takeButtonText
                btnTakeOrderInOrderThumbnailCard.setTextColor(resources.getColor(R.color.red_d62f35_80))
                btnTakeOrderInOrderThumbnailCard.setBackgroundResource(0)
                btnTakeOrderInOrderThumbnailCard.setOnClickListener { }
            }
            else -> {
                //显示可操作按钮
                btnTakeOrderInOrderThumbnailCard.text = model.takeButtonText
                // Enterprise cards get an outlined 58x28dp button with a 10dp top margin and 13dp
                // text. Other cards get a filled 85x33dp button with an 18dp top margin and 14dp
                // text. LayoutParams here is ConstraintLayout's nested type, which the card
                // inherits.
                if (model.qiyeNum.isNotEmpty()) {
                    btnTakeOrderInOrderThumbnailCard.setTextColor(resources.getColor(R.color.red_d62f35))
                    btnTakeOrderInOrderThumbnailCard.setBackgroundResource(R.drawable.shape_recangle_1dp_red)
                    val params = btnTakeOrderInOrderThumbnailCard.layoutParams as LayoutParams
                    params.width = dpToPx(context, 58.0F)
                    params.height = dpToPx(context, 28.0F)
                    params.topMargin = dpToPx(context, 10.0F)
                    // The changed params must be assigned back to the button for the new size and
                    // margin to take effect.
                    btnTakeOrderInOrderThumbnailCard.layoutParams = params
                    btnTakeOrderInOrderThumbnailCard.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F)
                } else {
                    btnTakeOrderInOrderThumbnailCard.setTextColor(resources.getColor(R.color.white))
                    btnTakeOrderInOrderThumbnailCard.setBackgroundResource(R.drawable.shape_recangle_5corners_red)
                    val params = btnTakeOrderInOrderThumbnailCard.layoutParams as LayoutParams
                    params.width = dpToPx(context, 85.0F)
                    params.height = dpToPx(context, 33.0F)
                    params.topMargin = dpToPx(context, 18.0F)
                    btnTakeOrderInOrderThumbnailCard.layoutParams = params
                    btnTakeOrderInOrderThumbnailCard.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F)
                }
                btnTakeOrderInOrderThumbnailCard.setOnClickListener {
                    // The check reads the button's current text, which was set from takeButtonText
                    // above. So a model whose text is "开柜码" goes down the cabinet path.
                    if (btnTakeOrderInOrderThumbnailCard.text == "开柜码") {
                        // A missing cabinetInfo or a complete_flag of "0" opens the failure
                        // dialog. Any other cabinet state opens the QR code dialog. Both dialogs
                        // report back through confirmTakeOver, which carries a force-takeover
                        // flag.
                        if(model.cabinetInfo == null || model.cabinetInfo?.complete_flag == "0"){
                            val dialog = DishBoarderInfoFailedDialog(context)
                            dialog.setConfirmTakeOrderClicked { orderId, orderStatus, needTakePhoto, isForceTakeover ->
                                confirmTakeOver(orderId, orderStatus, needTakePhoto, isForceTakeover)
                            }
                            dialog.setData(model)
                            dialog.show()
                        }else{
                            val dialog = DishBoarderQRcodeDialog(context)
                            dialog.setConfirmTakeOrderClicked { orderId, orderStatus, needTakePhoto, isForceTakeover ->
                                confirmTakeOver(orderId, orderStatus, needTakePhoto, isForceTakeover)
                            }
                            dialog.setData(model)
                            dialog.show()
                        }

                    } else {
                        // Any other text opens a plain confirmation. Only the positive button
                        // sends the request, using the model's id, status and photo flag, with no
                        // force flag.
                        CommonDialogUtil.createConfirmDialog(context,
                                "确认取餐",
                                "确认",
                                R.color.red_d62f35,
                                "取消",
                                DialogInterface.OnClickListener { dialog, which ->
                                    sendConfirmTakeOrderRequest(model.orderId, model.orderStatus, model.needTakePhoto)
                                    dialog.dismiss()
                                },
                                DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() }
                        ).show()
                    }
                }
            }
        }
    }

    // When needTakePhoto is true, the request is sent only after OrderTakePhotoManager reports
    // success. On failure, the error type's message is toasted and nothing is sent.
    private fun confirmTakeOver(orderId: String, orderStatus: String, needTakePhoto: Boolean, isForceTakeover: Boolean) {
        if (needTakePhoto) {
            OrderTakePhotoManager.getInstance().takePhoto(false, orderId, null, null, object : OrderTakePhotoCallback {
                override fun onResult(path: String?, success: Boolean, type: OrderTakePhotoErrorType?) {
                    if (success) {
                        confirmTakeOverAct(orderId, orderStatus, isForceTakeover)
                    } else {
                        ToastHelper.getInstance().showToast(type?.message.toString())
                    }
                }
            })
        } else {
            confirmTakeOverAct(orderId, orderStatus, isForceTakeover)
        }
    }

    private fun confirmTakeOverAct(orderId: String, orderStatus: String, isForceTakeover: Boolean) {
        // The force-takeover choice is passed to the task as the string "1" or "0".
        val task = ConfirmTakeOrderTask(orderId, orderStatus, if (isForceTakeover) "1" else "0")
        TasksRepository.getInstance().buildTask(task).activateTask(object : KnightOnSubscriberListener<PickupOrderRstInfo>() {
            override fun onStart() {

            }

            // On failure the raw exception message is toasted and the task is removed from the
            // repository. onFinish removes it as well.
            override fun onfailure(e: Throwable?) {
                ToastHelper.getInstance().showToast(e?.message)
                TasksRepository.getInstance().deleteTask(task)
            }

            // A null response is ignored without a message. An errno of 0 toasts "已取餐" and
            // refreshes the shared order list. Any other errno toasts the server's errmsg.
            override fun onsuccess(model: MotherModel<PickupOrderRstInfo>?) {
                if (model != null) {
                    if (model.errno == 0) {
                        ToastHelper.getInstance().showToast("已取餐")
                        OrderListManager.getInstance().updateOrderList()
                    } else {
                        ToastHelper.getInstance().showToast(model.errmsg)
                    }
                }
            }

            override fun onFinish() {
                TasksRepository.getInstance().deleteTask(task)
            }
        })
    }

    // The exterior conceal-phone line is visible only when userConcealPhone is non-empty.
    private fun setUserInfoModel(model: OrderThumbnailCardModel) {
        exteriorConcealPhoneLine.visibility = if (!TextUtils.isEmpty(model.userConcealPhone)) View.VISIBLE else View.GONE
        tvUserPhoneInOrderThumbnailCard.text = model.userPhone
        tvUserNameInOrderThumbnailCard.text = model.userName
        tvExteriorConcealPhone.text = model.userConcealPhone.toString()
        tvConcealPhoneUserName.text = model.userName.toString()

        // One OrderConcealPhoneModel is built per setData call and shared by all three call/SMS
        // listeners below. order_type starts as "1" and becomes "2" for big orders.
        val concealPhoneModel = OrderConcealPhoneModel()
        concealPhoneModel.brand_id = model.brandId
        concealPhoneModel.order_id = model.orderId
        concealPhoneModel.order_type = "1"
        if (model.isBigOrder) {
            concealPhoneModel.order_type = "2"
        }
        concealPhoneModel.user_phone = model.userPhone
        concealPhoneModel.useExteriorConcealPhone = model.useExteriorConcealPhone
        concealPhoneModel.userConcealPhoneMain = model.userConcealPhoneMain
        concealPhoneModel.userConcealPhoneExtend = model.userConcealPhoneExtend

        // All three buttons follow showCallButton. The call icon and the exterior button pass true
        // to callConcealPhone, and the SMS icon passes false. Each tap goes through only when
        // ClickThrottle.isClickAllowed() returns true.
        ivCallIconThumbnailInOrderThumbnailCard.hidden = !model.showCallButton
        ivCallIconThumbnailInOrderThumbnailCard.setOnClickListener {
            if (ClickThrottle.isClickAllowed()) {
                callConcealPhone(context, concealPhoneModel, true)
            }
        }

        ivIconSmsThumbnailInOrderThumbnailCard.hidden = !model.showCallButton
        ivIconSmsThumbnailInOrderThumbnailCard.setOnClickListener {
            if (ClickThrottle.isClickAllowed()) {
                callConcealPhone(context, concealPhoneModel, false)
            }
        }

        btnCallExteriorConcealPhone.hidden = !model.showCallButton
        btnCallExteriorConcealPhone.setOnClickListener {
            if (ClickThrottle.isClickAllowed()) {
                callConcealPhone(context, concealPhoneModel, true)
            }
        }

    }

    // When shown, the pickup code gets a prefix and two spaces. For example, orderNum "A12" is
    // shown as "取餐码  A12".
    private fun updateOrderNum(model: OrderThumbnailCardModel) {
        deliveryOrderNumLlInOrderThumbnailCard.hidden = model.orderNum.isEmpty()
        if(deliveryOrderNumLlInOrderThumbnailCard.hidden) return
        deliveryOrderNumTvInOrderThumbnailCard.text = "取餐码  "+model.orderNum
    }

    // The destination text is written only while the wrapper is visible.
    private fun setDestModel(model: OrderThumbnailCardModel) {
        destWrapperInOrderThumbnailCard.hidden = !model.showDestination
        if(destWrapperInOrderThumbnailCard.hidden) return
        tvDestInOrderThumbnailCard.text = model.destination
    }

    // The price view receives big-order, price, sub-order count and child-order fields as one
    // PriceModel.
    private fun updatePrice(model: OrderThumbnailCardModel) {
        priceViewInThumbnailCard.hidden = !model.showPriceModel
        if(priceViewInThumbnailCard.hidden) return
        priceViewInThumbnailCard.update(PriceView.PriceModel(model.isBigOrder, model.price, model.suborderNum, model.isChildOrder))
    }

    // This is the plain-confirmation counterpart of confirmTakeOver, with the same photo gating
    // but no force-takeover flag.
    private fun sendConfirmTakeOrderRequest(orderId: String, orderStatus: String, needTakePhoto: Boolean) {
        if (needTakePhoto) {
            OrderTakePhotoManager.getInstance().takePhoto(false, orderId, null, null, object : OrderTakePhotoCallback {
                override fun onResult(path: String?, success: Boolean, type: OrderTakePhotoErrorType?) {
                    if (success) {
                        sendConfirmTakeOrderRequestAct(orderId, orderStatus)
                    } else {
                        ToastHelper.getInstance().showToast(type?.message.toString())
                    }
                }
            })
        } else {
            sendConfirmTakeOrderRequestAct(orderId, orderStatus)
        }
    }

    private fun sendConfirmTakeOrderRequestAct(orderId: String, orderStatus: String) {
        // This uses the two-argument ConfirmTakeOrderTask constructor, so no force flag is sent.
        val task = ConfirmTakeOrderTask(orderId, orderStatus)
        TasksRepository.getInstance().buildTask(task).activateTask(object : KnightOnSubscriberListener<PickupOrderRstInfo>() {
            override fun onStart() {

            }

            override fun onfailure(e: Throwable?) {
                // Error toasts on this path carry the "操作出错。" prefix. For example, errmsg
                // "timeout" is shown as "操作出错。timeout".
                ToastHelper.getInstance().showToast("操作出错。" + e?.message)
                TasksRepository.getInstance().deleteTask(task)
            }

            // On success the behaviour matches confirmTakeOverAct: errno 0 refreshes the shared
            // order list, and a null response shows nothing.
            override fun onsuccess(model: MotherModel<PickupOrderRstInfo>?) {
                if (model != null) {
                    if (model.errno == 0) {
                        ToastHelper.getInstance().showToast("已取餐")
                        OrderListManager.getInstance().updateOrderList()
                    } else {
                        ToastHelper.getInstance().showToast("操作出错。" + model.errmsg)
                    }
                }
            }

            // The task is removed here as well as in onfailure, so it does not stay in the
            // repository after the request ends.
            override fun onFinish() {
                TasksRepository.getInstance().deleteTask(task)
            }
        })
    }
}
