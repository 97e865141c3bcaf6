/*
 * Collects an offline compensation for one order: a reason and an amount that may not exceed the
 * order price. navigate packs the order id, status and price text into the Intent, and onCreate
 * reads them back, parses the price and then builds the views and listeners. The two TextWatchers
 * keep mReason and mMoney current and re-check whether the confirm button is enabled after every
 * edit. Tapping confirm sends the amount times 100 through CompensateMoneyTask, and on a true
 * result it notifies CLOSE_ORDER_DETAIL on the bus and finishes.
 */
package com.evrario.kfc.knight.orderdetail.orderproblem

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.base.BaseTitleActivityDelegate
import com.evrario.kfc.knight.base.KnightBaseActivity
import com.evrario.kfc.knight.managers.BusMessageManager
import com.evrario.kfc.knight.model.BussMsgType
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.task.CompensateMoneyTask
import com.pelverix.android.common.http.rx.TasksRepository
import com.pelverix.android.common.ui.toast.ToastHelper

/**
 * 线下赔付
 */
class OrderCompensateActivity : KnightBaseActivity<BaseTitleActivityDelegate>() {

    companion object {

        /**
         * Starts the screen from any Activity. The price travels as raw text and is parsed in
         * onCreate, so a suffix in brackets after the number is accepted.
         */
        fun navigate(
            activity: Activity,
            orderId: String,
            orderStatus: String,
            orderPrice: String
        ) {
            val intent = Intent(activity, OrderCompensateActivity::class.java)
            intent.putExtra("OrderId", orderId)
            intent.putExtra("OrderStatus", orderStatus)
            intent.putExtra("OrderPrice", orderPrice)
            activity.startActivity(intent)
        }
    }

    private lateinit var mTvConfirmButton: TextView
    private lateinit var mEtReason: EditText
    private lateinit var mEtMoney: EditText
    private lateinit var mTvInputErrorWarning: TextView

    private var mReason: String? = null
    /**
     * -1.0 marks an empty amount field. It fails both the button check (at least 0.01) and the
     * send guard (above 0).
     */
    private var mMoney: Double = (-1.0)
    private var mOrderId: String? = null
    private var mOrderStatus: String? = null
    /**
     * Upper bound for the amount. It stays 0.0 when the extra is missing or not a number, and then
     * no amount passes the button check, so the button stays disabled.
     */
    private var mOrderPrice: Double = 0.0

    override fun createActivityDelegate(): BaseTitleActivityDelegate {
        val delegate = BaseTitleActivityDelegate(this, R.layout.activity_order_compensate)
        delegate.setTransparentTitle(false)
        delegate.setShowTitleBar(true)
        return delegate
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getMDelegate().setTitle("线下赔付")

        mOrderId = intent?.getStringExtra("OrderId")
        mOrderStatus = intent?.getStringExtra("OrderStatus")
        // If the text contains "(", only the part before that bracket is kept before parsing.
        // The result falls back to 0.0 when it is not a number.
        intent?.getStringExtra("OrderPrice")?.let {
            var price = it
            if (price.contains("(")) {
                price = it.substring(0, price.indexOf("("))
            }
            mOrderPrice = if (price.toDoubleOrNull() == null) 0.0 else price.toDouble()
        }

        // The price must be parsed before initView, which prints it into the limit text. The views
        // must exist before initAction attaches listeners to them.
        initView()
        initAction()
    }

    private fun initView() {
        mTvConfirmButton = findViewById(R.id.tv_confirm)
        mEtReason = findViewById(R.id.et_compensate_reason)
        mEtMoney = findViewById(R.id.et_compensate_money)
        mTvInputErrorWarning = findViewById(R.id.tv_money_input_error_warning)
        // Two decimals, so a price of 18.5 is shown as 18.50 in the limit text.
        val price = String.format("%.2f", mOrderPrice)
        mTvInputErrorWarning.text = "赔付金额不超过 ${price}元"
    }

    private fun initAction() {
        mEtReason.addTextChangedListener(reasonTextWatcher)
        mEtMoney.addTextChangedListener(moneyTextWatcher)
        mTvConfirmButton.setOnClickListener {
            sendConfirmRequest()
        }
        // Focus goes to the reason field first, so the delayed keyboard opens for it.
        mEtReason.requestFocus()
        showKeyBoard()
    }

    private fun showKeyBoard() {
        // Runs 100 ms later on the delegate's handler. toggleSoftInput shows the keyboard when it
        // is hidden.
        getMDelegate().handler.postDelayed({
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        }, 100)
    }

    private val reasonTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            mReason = s.toString()
            changeConfirmButtonStatus()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
    }

    /**
     * Normalises the amount as it is typed and then recomputes mMoney. Each edit of s below fires
     * this watcher again, so one pass only has to fix one character.
     */
    private val moneyTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            val editable = s.toString()
            val pos: Int = editable.indexOf(".")
            // A leading point gets a zero, so ".5" becomes "0.5" and can be parsed.
            if (pos == 0) {
                s.insert(0, "0")
            }
            // With more than two decimals the third one is dropped, so "1.234" (point at index 1,
            // three digits after it) becomes "1.23".
            if (pos > 0 && editable.length - pos - 1 > 2) {
                s.delete(pos + 3, pos + 4)
            }
            // Caps the text at seven characters unless the point sits at index 7. "12345678" loses
            // its last digit, while "1234567.8" is kept, so a seven-digit whole part can still
            // take decimals.
            if (s.length >= 8 && pos != 7) {
                s.delete(7, 8)
            }
            // Read again from the view, because the edits above may have changed the text since
            // editable was taken.
            val text = mEtMoney.text.toString()
            if (text.isNotEmpty()) {
                mMoney = text.toDouble()
                // Above the order price the limit text turns red. The button check also rejects
                // such an amount.
                if (mMoney > mOrderPrice) {
                    mTvInputErrorWarning.setTextColor(resources.getColor(R.color.kfc_red))
                } else {
                    mTvInputErrorWarning.setTextColor(resources.getColor(R.color.color_999999))
                }
            } else {
                mMoney = -1.0
            }
            changeConfirmButtonStatus()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
    }

    private fun changeConfirmButtonStatus() {
        // Example with a price of 18.5: reason "x" with amount 10 enables the button, while 18.51
        // or 0.00 disables it.
        mTvConfirmButton.isEnabled = mMoney >= 0.01 && mMoney <= mOrderPrice && !mReason.isNullOrEmpty()
    }

    private fun sendConfirmRequest() {
        // mReason stays null until the reason field is first edited. This guard repeats the checks
        // in case the click comes while data is missing.
        if (mOrderId == null || mOrderStatus == null || mReason == null || !(mMoney > 0)) {
            return
        }

        getMDelegate().showLoadingDialog()

        // The amount is sent multiplied by 100 and rounded to whole cents, as a Double string,
        // for example 12.5 becomes "1250.0" and 0.29 becomes "29.0".
        val money = (Math.round(mMoney * 100).toDouble().toString())
        val task = CompensateMoneyTask(mOrderId!!, mOrderStatus!!, mReason!!, money)
        TasksRepository.getInstance().buildTask(task).activateTask(object : KnightOnSubscriberListener<Boolean>() {
            override fun onsuccess(model: MotherModel<Boolean>?) {
                getMDelegate().dismissLoadingDialog()
                // Null data only hides the loading dialog. True closes this screen and, through
                // the bus, the order detail. False shows the server message when there is one.
                model?.data?.let {
                    if (it) {
                        ToastHelper.getInstance().showToast("上报异常成功")
                        BusMessageManager.getInstance().notify(BussMsgType.CLOSE_ORDER_DETAIL)
                        finish()
                    } else {
                        if (model.errmsg.isNotEmpty()) {
                            ToastHelper.getInstance().showToast("提交失败，${model.errmsg}", Gravity.CENTER)
                        } else {
                            ToastHelper.getInstance().showToast("提交失败", Gravity.CENTER)
                        }
                    }
                }
            }

            // Shows the exception message and removes the task from TasksRepository.
            override fun onfailure(e: Throwable?) {
                getMDelegate().dismissLoadingDialog()
                ToastHelper.getInstance().showToast("提交失败：${e?.message}")
                TasksRepository.getInstance().deleteTask(task)
            }

            override fun onStart() {}

            // Also hides the dialog and removes the task, so cleanup happens on this path as well
            // as on failure.
            override fun onFinish() {
                getMDelegate().dismissLoadingDialog()
                TasksRepository.getInstance().deleteTask(task)
            }

        })
    }
}
