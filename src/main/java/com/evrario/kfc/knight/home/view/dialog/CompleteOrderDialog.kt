/*
 * Builds a confirmation dialog for finishing an order's delivery, filling a content layout with
 * the customer's phone, name and destination. The two constructors do the same work from different
 * order types: one reads the destination from BasicOrderCardModel, the other reads the address
 * from OrderModel. A positive cash amount switches the title and confirm label to wording that
 * also covers collecting payment, and it shows the amount due. Otherwise the amount line is
 * hidden. Each button runs the caller's listener and then dismisses the dialog.
 */
package com.evrario.kfc.knight.home.view.dialog

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds
import com.evrario.kfc.knight.home.view.PhoneTextView
import com.evrario.kfc.knight.managers.BasicOrderCardModel
import com.evrario.kfc.knight.model.OrderModel
import com.evrario.kfc.knight.widget.dialog.KFCBaseDialog

class CompleteOrderDialog : KFCBaseDialog {

    constructor(context: Context, orderCardModel: BasicOrderCardModel, cancelListener: View.OnClickListener, confirmListener: View.OnClickListener) : super(context) {
        title.text = if (orderCardModel.cash > 0) "是否完成送达和收款？" else "是否完成送达"
        val contentView = View.inflate(context, R.layout.view_complete_dialog, null) as LinearLayout
        contentView.findViewById<PhoneTextView>(ResourceIds.ViewIds.tvUserPhone).text = orderCardModel.userPhone
        contentView.findViewById<TextView>(ResourceIds.ViewIds.tvUserName).text = orderCardModel.userName
        contentView.findViewById<TextView>(ResourceIds.ViewIds.tvDest).text = orderCardModel.destination
        if (orderCardModel.cash > 0) {
            // Cash is divided by 100 and shown with two decimals, so 1250 becomes 12.50 inside the
            // order_need_cash string.
            contentView.findViewById<TextView>(ResourceIds.ViewIds.tvOrderCash).text = context.getString(R.string.order_need_cash, String.format("%.2f", (orderCardModel.cash).toDouble() / 100))
        }
        contentView.findViewById<TextView>(ResourceIds.ViewIds.tvOrderCash).visibility = if (orderCardModel.cash > 0) View.VISIBLE else View.GONE
        // The caller's listener runs first, then the dialog always dismisses.
        btnCancel.setOnClickListener {
            cancelListener.onClick(it)
            dismiss()
        }
        btnConfirm.text = if (orderCardModel.cash > 0) "已送达并收款" else "确定"
        btnConfirm.setOnClickListener {
            confirmListener.onClick(it)
            dismiss()
        }
        // The inflated layout is added into the base dialog's contentView before rootView is set
        // as the dialog's content.
        this.contentView.addView(contentView)
        setContentView(rootView)
    }

    /**
     * Follows the same steps as the other constructor, but reads the destination from userAddress.
     */
    constructor(context: Context, orderModel: OrderModel, cancelListener: View.OnClickListener, confirmListener: View.OnClickListener) : super(context) {
        title.text = if (orderModel.cash > 0) "是否完成送达和收款？" else "是否完成送达"
        val contentView = View.inflate(context, R.layout.view_complete_dialog, null) as LinearLayout
        contentView.findViewById<PhoneTextView>(ResourceIds.ViewIds.tvUserPhone).text = orderModel.userPhone
        contentView.findViewById<TextView>(ResourceIds.ViewIds.tvUserName).text = orderModel.userName
        contentView.findViewById<TextView>(ResourceIds.ViewIds.tvDest).text = orderModel.userAddress
        if (orderModel.cash > 0) {
            contentView.findViewById<TextView>(ResourceIds.ViewIds.tvOrderCash).text = context.getString(R.string.order_need_cash, String.format("%.2f", (orderModel.cash).toDouble() / 100))
        }
        contentView.findViewById<TextView>(ResourceIds.ViewIds.tvOrderCash).visibility = if (orderModel.cash > 0) View.VISIBLE else View.GONE
        btnCancel.setOnClickListener {
            cancelListener.onClick(it)
            dismiss()
        }
        btnConfirm.text = if (orderModel.cash > 0) "已送达并收款" else "确定"
        btnConfirm.setOnClickListener {
            confirmListener.onClick(it)
            dismiss()
        }
        this.contentView.addView(contentView)
        setContentView(rootView)
    }

}
