/*
 * Fills the address header of an order detail screen from an OrderModel: promised arrival time,
 * shop block, customer block, minutes left or late, delivery number, brand icon and an
 * estimated-dishes-time section. initLayout inflates the layout and binds the view fields once,
 * and refresh can then run many times with different models. Because the view is reused, most
 * branches set both states of a visibility or click listener rather than relying on defaults.
 * Customer call and SMS taps go through callConcealPhone with an OrderConcealPhoneModel built on
 * each refresh, and navigation taps open MapNavigationGaoDeActivity with a MapNavigationBean.
 * Confirming the report-late dialog calls requestFeedBackTime, which sends FeedbackDishTimeTask
 * through TasksRepository and disables the button on success.
 */
package com.evrario.kfc.knight.orderdetail.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.util.ClickThrottle
import com.evrario.kfc.knight.util.callConcealPhone
import com.evrario.kfc.knight.util.dialPhone
import com.evrario.kfc.knight.util.formatTimeStamp
import com.evrario.kfc.knight.extensions.hidden
import com.evrario.kfc.knight.home.view.PhoneTextView
import com.evrario.kfc.knight.managers.RiderManager
import com.evrario.kfc.knight.managers.RiderType
import com.evrario.kfc.knight.model.OrderConcealPhoneModel
import com.evrario.kfc.knight.model.OrderModel
import com.evrario.kfc.knight.model.OrderStatus
import com.evrario.kfc.knight.navigation.MapNavigationBean
import com.evrario.kfc.knight.navigation.MapNavigationGaoDeActivity
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.task.FeedbackDishTimeTask
import com.pelverix.android.common.http.rx.TasksRepository
import com.pelverix.android.common.ui.dialog.CommonDialogUtil
import com.pelverix.android.common.ui.toast.ToastHelper

/**
 * 订单详情地址Header
 */
class OrderDetailAddressView : OrderItemView {
    /**
     * View references bound in initView; they are lateinit, so reading any of them before initView
     * has run throws UninitializedPropertyAccessException.
     */
    private lateinit var mIconIv: ImageView
    private lateinit var mTvExpectTime: TextView
    private lateinit var mTvShopName: TextView
    private lateinit var mIvCallShop: ImageView
    private lateinit var mIvNavigateShop: ImageView
    private lateinit var mTvShopAddress: TextView
    private lateinit var mRlShopAddressInfo: RelativeLayout
    private lateinit var mTvCustomerPhone: PhoneTextView
    private lateinit var mTvCustomerName: TextView
    private lateinit var mIvCallCustomer: ImageView
    private lateinit var mIvSmsCustomer: ImageView
    private lateinit var mIvNavigateCustomer: ImageView
    private lateinit var mTvCustomerAddress: TextView
    private lateinit var mRlCustomerAddressInfo: RelativeLayout
    private lateinit var mTvLeftTime: TextView
    private lateinit var mTvLeftTimeUnit: TextView
    private lateinit var deliveryOrderNumTv: TextView
    private lateinit var deliveryOrderNumContainerLl: LinearLayout

    private lateinit var mTvLeftTimeTitle: TextView

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Inflation must come before initView, because findViewById cannot find these ids until the
     * layout has been added to this view.
     */
    override fun initLayout() {
        inflate(mContext, R.layout.view_detail_address, this)
        initView()
    }

    private fun initView() {
        mTvLeftTime = findViewById(R.id.tv_left_time)
        mTvLeftTimeTitle = findViewById(R.id.tv_left_time_title)
        mTvExpectTime = findViewById(R.id.tv_except_time)
        mTvShopName = findViewById(R.id.tv_shop_name)
        mIvCallShop = findViewById(R.id.iv_call_shop)
        mIvNavigateShop = findViewById(R.id.iv_navigate_shop)
        mTvShopAddress = findViewById(R.id.tv_shop_address)
        mRlShopAddressInfo = findViewById(R.id.rl_shop_address_info)
        mRlCustomerAddressInfo = findViewById(R.id.rl_customer_address_info)
        mTvCustomerPhone = findViewById(R.id.tv_customer_phone)
        mTvCustomerName = findViewById(R.id.tv_customer_name)
        mIvCallCustomer = findViewById(R.id.iv_call_customer)
        mIvSmsCustomer = findViewById(R.id.iv_sms_customer)
        mIvNavigateCustomer = findViewById(R.id.iv_navigate_customer)
        mTvCustomerAddress = findViewById(R.id.tv_customer_address)
        mTvLeftTimeUnit = findViewById(R.id.tv_left_time_unit)
        mIconIv = findViewById(R.id.iv_kfc_small)
        deliveryOrderNumContainerLl = findViewById(R.id.deliveryOrderNumContainerLl)
        deliveryOrderNumTv = findViewById(R.id.deliveryOrderNumTv)
    }

    @SuppressLint("SetTextI18n")
    override fun refresh(model: OrderModel) {
        mTvExpectTime.text = "承诺 ${formatTimeStamp(model.expectTime)} 送达"
        // Riders of type ZHUDIAN get the whole shop block hidden; every other rider type gets shop
        // name, address, call and navigation filled in.
        when(RiderManager.getInstance().riderType) {
            RiderType.ZHUDIAN -> {
                mRlShopAddressInfo.visibility = View.GONE
            }
            else -> {
                mTvShopName.text = model.shopName
                mTvShopAddress.text = model.shopAddress

                // An empty shopPhone clears the call icon's listener.
                if (model.shopPhone.isNotEmpty()) {
                    mIvCallShop.setOnClickListener { dialPhone(mContext, model.shopPhone) }
                } else {
                    mIvCallShop.setOnClickListener(null)
                }

                mIvNavigateShop.setOnClickListener {
                    val bean = MapNavigationBean()
                    bean.address = model.shopAddress
                    // Coordinates that do not parse as numbers fall back to 0.0 instead of
                    // throwing; the shop bean uses state 2 while the customer bean uses state 1.
                    bean.latitude = model.shopLat.toDoubleOrNull() ?: 0.0
                    bean.longitude = model.shopLng.toDoubleOrNull() ?: 0.0
                    bean.state = 2
                    bean.name = model.shopName
                    bean.iconUrl = model.brandIcon
                    MapNavigationGaoDeActivity.startNavigation(context, bean)
                }
            }
        }
        mTvCustomerPhone.text = model.userPhone
        mTvCustomerName.text = model.userName
        mTvCustomerAddress.text = model.userAddress

        // Built fresh on each refresh and captured by the customer call, SMS and conceal-call
        // listeners, so a tap uses the model from the latest refresh that set that listener.
        val concealModel = OrderConcealPhoneModel()
        concealModel.brand_id = model.brandId
        concealModel.order_id = model.orderId
        concealModel.out_order_id = model.outOrderId
        concealModel.order_type = "1"
        // order_type becomes "2" only when isBigOrder is exactly "1"; any other value, including
        // empty, leaves it at "1".
        if (model.isBigOrder == "1") {
            concealModel.order_type = "2"
        }
        concealModel.user_phone = model.userPhone
        concealModel.useExteriorConcealPhone = model.useExteriorConcealPhone()
        concealModel.userConcealPhoneMain = model.userConcealPhoneMain
        concealModel.userConcealPhoneExtend = model.userConcealPhoneExtend

        // Without a user phone the click listeners are cleared, so both icons stay inert. Because
        // views are reused, listeners from an earlier model are removed.
        if (model.userPhone.isNotEmpty()) {
            // Calls are gated by ClickThrottle.isClickAllowed, so rapid repeated taps are dropped;
            // the SMS tap below has no such gate.
            mIvCallCustomer.setOnClickListener {
                if (ClickThrottle.isClickAllowed()) {
                    callConcealPhone(mContext, concealModel, true)
                }
            }
            // Same conceal model as the call icon, but passes false where the call icon passes
            // true.
            mIvSmsCustomer.setOnClickListener {
                callConcealPhone(mContext, concealModel, false)
            }
        } else {
            mIvCallCustomer.setOnClickListener(null)
            mIvSmsCustomer.setOnClickListener(null)
        }
        // Visibility depends only on useExteriorConcealPhone, so the SMS icon can show with no
        // listener when userPhone is empty.
        mIvSmsCustomer.visibility = if (model.useExteriorConcealPhone()) View.GONE else View.VISIBLE

        // The conceal row shows only when userConcealPhone is non-empty, but its call icon gets a
        // throttled listener on every refresh either way.
        val customerConcealPhoneLl = findViewById<LinearLayout>(R.id.ll_customer_conceal_name_phone)
        customerConcealPhoneLl.visibility = if (TextUtils.isEmpty(model.userConcealPhone)) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_customer_conceal_phone).text = model.userConcealPhone.toString()
        findViewById<TextView>(R.id.tv_customer_name_conceal).text = model.userName.toString()
        val callPhoneConcealIv = findViewById<ImageView>(R.id.iv_call_customer_conceal)
        callPhoneConcealIv.setOnClickListener {
            if (ClickThrottle.isClickAllowed()) {
                callConcealPhone(mContext, concealModel, true)
            }
        }

        // Unlike the shop bean, the customer bean also carries the user phone.
        mIvNavigateCustomer.setOnClickListener {
            val bean = MapNavigationBean()
            bean.address = model.userAddress
            bean.latitude = model.userLat.toDoubleOrNull() ?: 0.0
            bean.longitude = model.userLng.toDoubleOrNull() ?: 0.0
            bean.state = 1
            bean.name = model.userName
            bean.phone = model.userPhone
            bean.iconUrl = model.brandIcon
            MapNavigationGaoDeActivity.startNavigation(context, bean)
        }

        calculateLeftTime(model.expectTime)

        // An empty orderNum hides the delivery-number row; otherwise the number is shown after the
        // "外送" label.
        if (model.orderNum.isEmpty()) {
            deliveryOrderNumContainerLl.visibility = View.GONE
        } else {
            deliveryOrderNumContainerLl.visibility = View.VISIBLE
            deliveryOrderNumTv.text = "外送  " + model.orderNum
        }

        // The same drawable serves as placeholder while loading and as fallback when the brand
        // icon fails to load.
        Glide.with(context)
            .load(model.brandIcon).apply(
                RequestOptions().placeholder(
                    R.drawable.image_rider_portrait_hui
                ).error(R.drawable.image_rider_portrait_hui)
            )
            .into(mIconIv)

        updateEstimateDishesTime(model)
    }

    /**
     * 计算剩余时间
     */
    private fun calculateLeftTime(expectTime: String) {
        // curTime is in milliseconds while expectTime is treated as seconds, hence the * 1000 in
        // each comparison.
        val curTime = System.currentTimeMillis()
        val expectTimeStamp = expectTime.toLongOrNull() ?: 0L
        // A zero or unparseable expectTime skips both branches, so the labels keep whatever text
        // and colors a previous model left.
        if (expectTimeStamp != 0L) {
            if (curTime < expectTimeStamp * 1000) {
                mTvLeftTimeTitle.setTextColor(resources.getColor(R.color.black))
                mTvLeftTime.setTextColor(resources.getColor(R.color.black))
                mTvLeftTimeTitle.text = "剩余"
                // Whole minutes by integer division, e.g. 150,500 ms left gives 150 s and then 2
                // minutes.
                mTvLeftTime.text = "${(expectTimeStamp * 1000 - curTime) / 1000 / 60}"
                mTvLeftTimeUnit.setTextColor(resources.getColor(R.color.color_333333))
            } else {
                mTvLeftTimeTitle.setTextColor(resources.getColor(R.color.red_d62f35))
                mTvLeftTimeTitle.setText("迟到")
                mTvLeftTime.setTextColor(resources.getColor(R.color.red_d62f35))
                mTvLeftTime.text = "${(curTime - expectTimeStamp * 1000) / 1000 / 60}"
                mTvLeftTimeUnit.setTextColor(resources.getColor(R.color.red_d62f35))
            }
        }
    }

    /**
     * Enabled state and text color change together, full red when enabled and red_d62f35_80 when
     * disabled; the button is looked up by id on every call.
     */
    private fun updateReportDishButton(isEnable: Boolean) {
        findViewById<TextView>(R.id.reportDishesLateBt).apply {
            isEnabled = isEnable
            if (isEnable) {
                setTextColor(context.resources.getColor(R.color.red_d62f35))
            } else {
                setTextColor(context.resources.getColor(R.color.red_d62f35_80))
            }
        }
    }

    /**
     * 预计出餐时间
     */
    private fun updateEstimateDishesTime(orderModel: OrderModel) {
        // estimateDishesTime is read as epoch seconds, since it is compared with curTime / 1000
        // below; null or unparseable gives 0.
        val etc = orderModel.estimateDishesTime?.toLongOrNull() ?: 0
        // Hides the section and returns early when there is no estimate or the status number is at
        // or past Fetched; an unparseable status counts as 0, and the report button then gets no
        // new listener.
        if (etc <= 0 || (orderModel.orderStatus.toIntOrNull() ?: 0) >= OrderStatus.Fetched.value) {
            findViewById<RelativeLayout>(R.id.estimateDishesTimeCl).visibility = View.GONE
            return
        }
        findViewById<RelativeLayout>(R.id.estimateDishesTimeCl).visibility = View.VISIBLE
        // estimateDishesTime cannot be null here, because etc > 0 requires it to have parsed.
        findViewById<EstimateDishesTimeView>(R.id.estimateDishesTimeViewWithLeftTime).updateTime(orderModel.estimateDishesTime!!)

        val curTime = System.currentTimeMillis() / 1000
        // The button shows once the status is past Accepted and now is later than the estimate
        // plus estimateDishesTimeConf seconds, e.g. etc 1000 and conf 300 need now of at least
        // 1301.
        if ((orderModel.orderStatus.toIntOrNull() ?: 0) > OrderStatus.Accepted.value
            && curTime - etc - (orderModel.estimateDishesTimeConf?.toLongOrNull() ?: 0) > 0
        ) {
            findViewById<TextView>(R.id.reportDishesLateBt).hidden = false
            // Enabled only while riderUrgeTime is missing, unparseable or 0, so any recorded urge
            // leaves the button visible but disabled.
            updateReportDishButton((orderModel.riderUrgeTime?.toIntOrNull() ?: 0) == 0)
        } else {
            findViewById<TextView>(R.id.reportDishesLateBt).hidden = true
        }
        //反馈餐厅超时
        findViewById<TextView>(R.id.reportDishesLateBt).setOnClickListener {
            // Set on every non-early refresh, even when the button is hidden; confirming sends the
            // request and then dismisses, and cancel only dismisses.
            CommonDialogUtil.createConfirmDialog(
                context,
                "确定提交餐厅未及时出餐的反馈吗",
                "确认提交",
                R.color.red_d62f35,
                "取消",
                DialogInterface.OnClickListener { dialog, which ->
                    requestFeedBackTime(orderModel.orderId)
                    dialog.dismiss()
                },
                DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() }).show()
        }
    }

    /**
     * Fires FeedbackDishTimeTask for the order and reports the outcome by toast; the task is
     * registered in TasksRepository and removed there in onFinish and again in onfailure.
     */
    internal fun requestFeedBackTime(orderId: String) {
        val task = FeedbackDishTimeTask(orderId)
        TasksRepository.getInstance().buildTask(task)
            .activateTask(object : KnightOnSubscriberListener<Boolean>() {
                override fun onStart() {
                }

                // A null model is ignored with no toast; a nonzero errno shows the server errmsg,
                // and errno 0 disables the button until the next refresh recomputes it from
                // riderUrgeTime.
                override fun onsuccess(model: MotherModel<Boolean>?) {
                    model?.apply {
                        if (errno != 0) {
                            ToastHelper.getInstance().showToast("反馈失败${errmsg}")
                        } else {
                            ToastHelper.getInstance().showToast("已反馈")
                            updateReportDishButton(false)
                        }
                    }
                }

                override fun onFinish() {
                    TasksRepository.getInstance().deleteTask(task)
                }

                override fun onfailure(e: Throwable?) {
                    // Network or parse errors show the throwable message, which may print as null
                    // when the throwable or its message is null.
                    ToastHelper.getInstance().showToast("反馈失败${e?.message}")
                    TasksRepository.getInstance().deleteTask(task)
                }

            })
    }
}
