/*
 * Renders one of today's orders as an inflated card and, when its recommendation area is tapped,
 * requests card info and shows a promotion dialog. setData binds the fields of a
 * TodayOrderItemModel, toggles optional sections by flags and stores the callback that
 * requestCardInfo later reports to. The callback gets true once a successful response is handled
 * and false on a server error. init runs during construction, so the lateinit views are set before
 * setData can be called.
 */
package com.evrario.kfc.knight.mycenter.todayorder.view

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.app.FragmentActivity
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds
import com.evrario.kfc.knight.util.TimeUtils2
import com.evrario.kfc.knight.extensions.setOnClickListenerEx
import com.evrario.kfc.knight.model.CardInfoModel
import com.evrario.kfc.knight.model.TodayOrderItemModel
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.task.CardInfoTask
import com.evrario.kfc.knight.views.PromoteCardDialog
import com.pelverix.android.common.http.rx.TasksRepository
import com.pelverix.android.common.ui.toast.ToastHelper

/**
 * <pre>
 * desc   : 今日订单的条目
 * </pre>
 */
class TodayOrderCard @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * Set by setData and replaced on each call, so a request's outcome goes to the most recently
     * bound callback.
     */
    private var cardCallback: ((Boolean) -> Unit)? = null
    private lateinit var tvPhone: TextView
    private lateinit var tvFetchTime: TextView
    private lateinit var tvSendTime: TextView
    private lateinit var viewSeparate: View
    private lateinit var llRemarkWrapper: LinearLayout
    private lateinit var tvRemark: TextView
    private lateinit var tvExpectTime: TextView
    private lateinit var tvDonation: TextView

    init {
        init()
    }

    private fun init() {
        // Inflates into this card itself, so the following findViewById lookups search the
        // inflated children.
        View.inflate(context, R.layout.view_today_order_card, this)
        tvPhone = findViewById(R.id.tvPhone)
        tvFetchTime = findViewById(R.id.tvFetchTime)
        tvSendTime = findViewById(R.id.tvSendTime)
        viewSeparate = findViewById(R.id.viewSeparateHorizontal)
        llRemarkWrapper = findViewById(R.id.llRemarkWrapper)
        tvRemark = findViewById(R.id.tvRemark)
        tvExpectTime = findViewById(R.id.tvExpectTime)
        tvDonation = findViewById(R.id.tvDonation)
    }

    fun setData(data: TodayOrderItemModel, callback: (Boolean) -> Unit) {
        this.cardCallback = callback
        tvPhone.text = data.user_phone
        // times are in seconds, the formatter expects milliseconds
        tvFetchTime.text = TimeUtils2
                .formatHourMinute((data.pickup_time ?: 0L) * 1000L)
        tvSendTime.text = TimeUtils2
                .formatHourMinute((data.finish_time ?: 0L) * 1000L)
        // An empty remark hides both the separator line and the remark wrapper.
        if (data.remark.isNotEmpty()) {
            viewSeparate.visibility = View.VISIBLE
            llRemarkWrapper.visibility = View.VISIBLE
            tvRemark.text = data.remark
        } else {
            viewSeparate.visibility = View.GONE
            llRemarkWrapper.visibility = View.GONE
        }
        if (data.cash > 0) {
            // cash is in hundredths, so 1250 becomes 12.50 before it fills the order_received_cash
            // string. The default locale decides the decimal separator.
            var formattedMoney = String.format("%.2f", data.cash / 100.00)
            tvDonation.text = resources.getString(R.string.order_received_cash, formattedMoney)
            tvDonation.visibility = View.VISIBLE
        } else {
            tvDonation.visibility = View.GONE
        }
        if (data.show_text == 1) {
            // Missing times count as 0. Finishing at or before the expected time shows the on-time
            // label in gray.
            if ((data.expect_time ?: 0L) >= (data.finish_time ?: 0L)) {
                tvExpectTime.text = "准时"
                tvExpectTime.setTextColor(resources.getColor(R.color.gray_bbbbbb))
            } else {
                // Lateness is in whole minutes by integer division of seconds: finish 1000 and
                // expect 700 give 300 / 60 = 5. Being 59 seconds late shows 0.
                var timeDiffMin = ((data.finish_time ?: 0L) - (data.expect_time ?: 0L)) /60
                tvExpectTime.text = "迟到" + timeDiffMin + "分钟"
                tvExpectTime.setTextColor(resources.getColor(R.color.red_d62f35))
            }
            tvExpectTime.visibility = View.VISIBLE

        } else {
            tvExpectTime.visibility = View.GONE
        }

        // Looked up on each call with a null-safe apply. The label is hidden when isPayTc() holds
        // and shown otherwise.
        var tvUnCount = findViewById<TextView>(ResourceIds.ViewIds.tvUnCountTc)
        tvUnCount?.apply {
            if (data.isPayTc()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
            }

        }
        // The tag is only shown for a big order with more than one suborder. A big order with
        // suborder_num of 1 or less leaves the tag views as they were.
        if (data.is_big_order == 1) {
            if (data.suborder_num > 1) {
                findViewById<LinearLayout>(ResourceIds.ViewIds.tagOrderView).visibility = View.VISIBLE
                findViewById<TextView>(ResourceIds.ViewIds.subOrderNumTv).text = "${data.suborder_num}"
                // is_childorder 0 marks the parent: a smaller label and the big-order line image.
                // Any other value marks a child, with the divider image.
                if (data.is_childorder == 0) {
                    findViewById<TextView>(ResourceIds.ViewIds.childNumTv).apply {
                        textSize = 11f
                        text = "母"
                    }
                    findViewById<ImageView>(ResourceIds.ViewIds.bigOrderLineIv).setImageResource(R.drawable.img_big_order_line)

                } else {
                    findViewById<TextView>(ResourceIds.ViewIds.childNumTv).apply {
                        textSize = 13f
                        text = "子"
                    }
                    findViewById<ImageView>(ResourceIds.ViewIds.bigOrderLineIv).setImageResource(R.drawable.img_list_order_divide)

                }


            }
        } else {
            findViewById<LinearLayout>(ResourceIds.ViewIds.tagOrderView).visibility = View.GONE

        }
        findViewById<ConstraintLayout>(ResourceIds.ViewIds.cardCl).apply {
            // Visibility follows recommendEntrance, but the texts and the click listener are set
            // either way.
            visibility = if (data.recommendEntrance == 1) View.VISIBLE else View.GONE
            this@TodayOrderCard.findViewById<TextView>(ResourceIds.ViewIds.pushTv).text = data.buttonText
            this@TodayOrderCard.findViewById<TextView>(ResourceIds.ViewIds.pushTipsTv).text = data.recommendText
            setOnClickListenerEx {
                // An orderId of -1 is sent as an empty string rather than as "-1".
                requestCardInfo(if (data.orderId != -1L) data.orderId.toString() else "")
            }
        }
    }

    /**
     * Runs a CardInfoTask for the given order id. Error codes and unusual errors show errmsg as a
     * toast and report false to cardCallback.
     */
    private fun requestCardInfo(bizMsg: String) {
        val task = CardInfoTask(bizMsg)
        val subscriberListener = object : KnightOnSubscriberListener<CardInfoModel>() {
            override fun onFinish() {
                TasksRepository.getInstance().deleteTask(task)
            }

            override fun onUnusualError(model: MotherModel<CardInfoModel>?) {
                cardCallback?.invoke(false)
                ToastHelper.getInstance().showToast(model?.errmsg)
            }

            override fun onsuccess(model: MotherModel<CardInfoModel>?) {
                // A null model ends here without invoking the callback.
                model ?: return
                if (model.errno == 0) {
                    (context as? FragmentActivity)?.apply {
                        PromoteCardDialog.newInstance(context = context, model = model.data) {

                        }.show(supportFragmentManager, null)
                    }
                    cardCallback?.invoke(true)
                } else {
                    ToastHelper.getInstance().showToast(model.errmsg)
                    cardCallback?.invoke(false)
                }
            }

            // A transport failure shows the exception message as a toast and, unlike the other
            // paths, does not invoke cardCallback.
            override fun onfailure(e: Throwable?) {
                ToastHelper.getInstance().showToast(e?.message)
                TasksRepository.getInstance().deleteTask(task)
            }

            override fun onStart() {}
        }
        TasksRepository.getInstance().buildTask(task).activateTask(subscriberListener)
    }
}
