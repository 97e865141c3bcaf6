/*
 * Renders the detail card for one order. The base class inflates the layout and binds the child
 * views once, at construction. After that, each refresh(model) call rebuilds the dish list,
 * rewires the two copy buttons and fills in the payment status, amounts, remark, invoice,
 * donation, big-order markers, brand and order type. Amounts arrive as integer cents and are shown
 * as yuan with two decimals. The same view can be refreshed with different models, so the dish
 * list and the big-order views are cleared before they are filled again.
 */
package com.evrario.kfc.knight.orderdetail.view

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds
import com.evrario.kfc.knight.model.OrderModel
import com.evrario.kfc.knight.model.PayStatus
import com.pelverix.android.common.ui.toast.ToastHelper

class OrderInfoView : OrderItemView {
    /**
     * These lateinit fields have no initializer, so the values initView assigns during the
     * base-class constructor survive. Giving any of them an initializer would reset it after the
     * super constructor returns.
     */
    private lateinit var mLlFoodListContainer: LinearLayout
    /**
     * 订单总价
     */
    private lateinit var mTvOrderMoney: TextView
    /**
     * 支付状态
     */
    private lateinit var mTvOrderPayStatus: TextView
    /**
     * 订单编号
     */
    private lateinit var mTvOrderNumber: TextView
    /**
     * d3编号
     */
    private lateinit var mTvD3number: TextView
    /**
     * 备注
     */
    private lateinit var mTvRemark: TextView
    /**
     * 发票
     */
    private lateinit var mTvInvoice: TextView
    /**
     * 复制编号
     */
    private lateinit var mTvCopy: TextView
    /**
     * D3复制编号
     */
    private lateinit var mTvD3Copy: TextView

    private lateinit var mTvDonation: TextView

    private lateinit var mBrandNameTv: TextView
    private lateinit var mOrderTypeTv: TextView

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {}
    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(context, attributeSet, defStyle) {}

    override fun initLayout() {
        // Inflating with this as the root attaches the layout to this view. That is what lets the
        // findViewById calls in initView and refresh find the children.
        View.inflate(mContext, R.layout.view_detail_order_info, this)
        initView()
    }

    private fun initView() {
        mLlFoodListContainer = findViewById(R.id.ll_food_list_container)
        mTvOrderMoney = findViewById(R.id.tv_order_money)
        mTvOrderPayStatus = findViewById(R.id.tv_order_pay_status)
        mTvOrderNumber = findViewById(R.id.tv_order_number)
        mTvD3number = findViewById(R.id.tv_d3_number)
        mTvRemark = findViewById(R.id.tv_remark)
        mTvInvoice = findViewById(R.id.tv_detail_invoice)
        mTvCopy = findViewById(R.id.tv_copy)
        mTvD3Copy = findViewById(R.id.tv_d3_copy)
        mTvDonation = findViewById(R.id.tv_detail_donation)
        mBrandNameTv = findViewById(R.id.brandNameTv)
        mOrderTypeTv = findViewById(R.id.orderTypeTv)
    }

    override fun refresh(model: OrderModel) {

        // Clearing the container first stops repeated refreshes from stacking one dish list on top
        // of another.
        mLlFoodListContainer.removeAllViews()
        model.dishInfo?.forEach {
            val foodPackageView = FoodPackageView(mContext)
            foodPackageView.initWithModel(it)
            mLlFoodListContainer.addView(foodPackageView)
        }

        // The click listeners capture this model and are replaced on every refresh, so a copy
        // always uses the most recently shown order. This button copies outOrderId, and the D3
        // button copies orderId.
        mTvCopy.setOnClickListener {
            val myClip = ClipData.newPlainText("Simple test", model.outOrderId)
//            获取系统剪贴板
            val clipboard = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
// 设置剪贴板
            clipboard.setPrimaryClip(myClip)
            ToastHelper.getInstance().showToast("YUM订单号已复制")
        }
        mTvD3Copy.setOnClickListener {
            val myClip = ClipData.newPlainText("Simple test", model.orderId)
//            获取系统剪贴板
            val clipboard = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
// 设置剪贴板
            clipboard.setPrimaryClip(myClip)
            ToastHelper.getInstance().showToast("D3订单号已复制")
        }

        // Online payment shows the paid tag and cash on delivery shows nothing. Any other payType
        // shows the collect-cash tag only when cash is above zero.
        mTvOrderPayStatus.text = when (model.payType) {
            PayStatus.OnlinePayment.valueString() -> {
                "（已支付）"
            }
            PayStatus.CashOnDelivery.valueString() -> {
                ""
            }
            else -> {
                if (model.cash > 0)
                    "（需收现金）"
                else
                    ""
            }
        }
        mTvOrderNumber.text = model.outOrderId
        mTvD3number.text = model.orderId
        mTvRemark.text = model.remark
        // An empty invoice title is shown as "无". Any other title is shown as it is.
        mTvInvoice.text = when (model.invoiceTitle) {
            "" -> "无"
            else -> model.invoiceTitle
        }

        // The value is converted from cents to yuan with two decimals, so a cash of 1250 becomes
        // "12.50".
        val giveMoney = String.format("%.2f", (model.cash.toDouble() / 100.0))
        // totalPrice is a string of cents, so "3990" becomes "39.90". A value that does not parse
        // as a number falls back to "0.00".
        val totalMoney = model.totalPrice.toDoubleOrNull()?.let {
            String.format("%.2f", it.toDouble() / 100.0)
        } ?: "0.00"
        // When cash is due, the amount to collect replaces the order total.
        mTvOrderMoney.text = if (model.cash > 0) {
            "$giveMoney 元"
        } else {
            "$totalMoney 元"
        }
        // Both views are recoloured on every refresh, so a reused view never keeps the highlight
        // from an earlier order.
        if (model.cash > 0) {
            mTvOrderPayStatus.setTextColor(resources.getColor(R.color.color_2F74D6))
            mTvOrderMoney.setTextColor(resources.getColor(R.color.color_2F74D6))
        } else {
            mTvOrderPayStatus.setTextColor(resources.getColor(R.color.color_666666))
            mTvOrderMoney.setTextColor(resources.getColor(R.color.color_666666))
        }

        // A donation of zero or less hides the tip. Its text is still formatted and set.
        val donation = String.format("%.2f", (model.donation.toDouble() / 100.0))
        mTvDonation.visibility = if (model.donation > 0) View.VISIBLE else View.GONE
        mTvDonation.text = context.getString(R.string.order_detail_donation_tip, donation)

        // Big-order views are hidden first and shown again below only for a big order, so reusing
        // this view for a normal order after a big one clears the big-order markers.
        findViewById<View>(ResourceIds.Id.iconDetailBigOrder).visibility = View.GONE
        findViewById<View>(ResourceIds.Id.orderDetailTotalTv).visibility = View.GONE
        findViewById<View>(ResourceIds.Id.bigOrderDetaillineIv).visibility = View.GONE
        findViewById<View>(ResourceIds.Id.isDetailMotherTv).visibility = View.GONE
        findViewById<View>(ResourceIds.Id.isDetailChildItemTv).visibility = View.GONE
        findViewById<View>(ResourceIds.Id.bigOrderDetailDivideIv).visibility = View.GONE
        // Only the exact string "1" marks a big order.
        if ("1" == model.isBigOrder) {
            val iconDetailBigOrder: ImageView = findViewById(ResourceIds.Id.iconDetailBigOrder)
            iconDetailBigOrder.visibility = View.VISIBLE
            //大单信息
            if (model.suborderNum != "" && model.suborderNum.toInt() > 1) {
                // The sub-order count is shown only when suborderNum is non-empty and greater than
                // 1. For example, "3" shows the count, while "1" leaves only the big-order icon
                // visible.
                val orderDetailTotalTv: TextView = findViewById(ResourceIds.Id.orderDetailTotalTv)
                orderDetailTotalTv.text = model.suborderNum
                orderDetailTotalTv.visibility = View.VISIBLE
                // A mother order shows the line and the mother tag. Any other sub-order shows the
                // child tag with the isChildOrder text, plus the divider.
                if (model.isMotherOrder()) {
                    val bigOrderDetaillineIv: ImageView = findViewById(ResourceIds.Id.bigOrderDetaillineIv)
                    bigOrderDetaillineIv.visibility = View.VISIBLE
                    val isDetailMotherTv: TextView = findViewById(ResourceIds.Id.isDetailMotherTv)
                    isDetailMotherTv.visibility = View.VISIBLE
                    val isDetailChildItemTv: TextView = findViewById(ResourceIds.Id.isDetailChildItemTv)
                    isDetailChildItemTv.visibility = View.GONE
                } else {
                    val isDetailChildItemTv: TextView = findViewById(ResourceIds.Id.isDetailChildItemTv)
                    isDetailChildItemTv.text = model.isChildOrder
                    isDetailChildItemTv.visibility = View.VISIBLE
                    val bigOrderDetailDivideIv: ImageView = findViewById(ResourceIds.Id.bigOrderDetailDivideIv)
                    bigOrderDetailDivideIv.visibility = View.VISIBLE
                    val isDetailMotherTv: TextView = findViewById(ResourceIds.Id.isDetailMotherTv)
                    isDetailMotherTv.visibility = View.GONE
                }
            }
        }

        // An empty brand name is shown as "暂无".
        if (model.brandName.isNotEmpty()) {
            mBrandNameTv.text = model.brandName
        } else {
            mBrandNameTv.text = "暂无"
        }
        mOrderTypeTv.text = model.orderType.getDesc()
    }
}
