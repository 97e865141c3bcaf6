package com.evrario.kfc.knight.home.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.managers.BasicOrderCardModel
import com.evrario.kfc.knight.model.OrderModel

/**
 * Shown instead of the cabinet QR code when the order's cabinet info is missing or incomplete: the
 * rider takes the meal from the shop staff and confirms the pickup by hand (a forced takeover).
 */
class DishBoarderInfoFailedDialog(context: Context) : Dialog(context, R.style.Dialog) {

    /**
     * Receives orderId, orderStatus, needTakePhoto and a flag this dialog always passes as true.
     */
    private var confirmTakeOrderClicked: ((String, String, Boolean, Boolean) -> Unit)? = null

    init {
        setContentView(
            View.inflate(context, R.layout.layout_dish_boarder_info_failed, null),
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        findViewById<ImageView>(R.id.cancelBtn).setOnClickListener { dismiss() }
        // Set after setContentView so the window fills the screen; otherwise the dialog theme's
        // size applies.
        val lp: WindowManager.LayoutParams = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp
        // Touching outside does nothing; the cancel button or back closes it.
        setCanceledOnTouchOutside(false)
    }

    fun setConfirmTakeOrderClicked(listener: (String, String, Boolean, Boolean) -> Unit) {
        confirmTakeOrderClicked = listener
    }

    /**
     * Both public overloads feed the same private setData.
     */
    fun setData(orderModel: OrderModel) {
        setData(orderModel.orderNum, orderModel.orderId, orderModel.orderStatus, orderModel.isNeedTakePhoto())
    }

    fun setData(orderModel: BasicOrderCardModel) {
        setData(orderModel.orderNum, orderModel.orderId, orderModel.orderStatus, orderModel.needTakePhoto)
    }

    private fun setData(orderNum: String?, orderId: String, orderStatus: String, needTakePhoto: Boolean) {
        // A null or empty orderNum gives the tip without a pickup code.
        findViewById<TextView>(R.id.tipTv).text = if (orderNum.isNullOrEmpty()) {
            "餐柜信息获取失败，请联系餐厅人员取餐后手动确认"
        } else {
            "餐柜信息获取失败，请告知餐厅人员取餐码【$orderNum】取餐后手动确认"
        }
        // Each setData call replaces the earlier click listener, so the last data set is the one
        // confirmed.
        findViewById<TextView>(R.id.takeOrderConfirmBtn).setOnClickListener {
            // The dialog is dismissed before the callback runs.
            dismiss()
            confirmTakeOrderClicked?.invoke(orderId, orderStatus, needTakePhoto, true)
        }
    }
}
