/*
 * Collects a reason for re-delivering one order and submits it. navigate passes the order id and
 * status in the Intent, and onCreate reads them back. initView then attaches the reason watcher,
 * and initAction wires the confirm button and opens the keyboard. Every edit of the reason updates
 * mReason and enables the button only while the text is non-empty. Confirm sends
 * SupplementOrderTask, and when the server returns true it notifies CLOSE_ORDER_DETAIL on the bus
 * and finishes.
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
import com.evrario.kfc.knight.net.task.SupplementOrderTask
import com.pelverix.android.common.http.rx.TasksRepository
import com.pelverix.android.common.ui.toast.ToastHelper

/**
 * 补送提交数据
 */
class OrderSupplementActivity : KnightBaseActivity<BaseTitleActivityDelegate>() {

    companion object {

        fun navigate(
            activity: Activity,
            orderId: String,
            orderStatus: String
        ) {
            val intent = Intent(activity, OrderSupplementActivity::class.java)
            intent.putExtra("OrderId", orderId)
            intent.putExtra("OrderStatus", orderStatus)
            activity.startActivity(intent)
        }
    }

    private lateinit var mTvConfirmButton: TextView
    private lateinit var mEtReason: EditText

    /**
     * Null until the reason field is first edited. Clearing the field leaves an empty string,
     * which the button check rejects.
     */
    private var mReason: String? = null
    private var mOrderId: String? = null
    private var mOrderStatus: String? = null

    override fun createActivityDelegate(): BaseTitleActivityDelegate {
        val delegate = BaseTitleActivityDelegate(this, R.layout.activity_order_supplement)
        delegate.setTransparentTitle(false)
        delegate.setShowTitleBar(true)
        return delegate
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getMDelegate().setTitle("订单补送")

        mOrderId = intent?.getStringExtra("OrderId")
        mOrderStatus = intent?.getStringExtra("OrderStatus")

        // initView must run first so that the lateinit views exist before initAction uses them.
        initView()
        initAction()
    }

    private fun initView() {
        mTvConfirmButton = findViewById(R.id.tv_confirm)
        mEtReason = findViewById(R.id.et_supplement_reason)
        mEtReason.addTextChangedListener(reasonTextWatcher)
    }

    private fun initAction() {
        mTvConfirmButton.setOnClickListener {
            sendConfirmRequest()
        }
        mEtReason.requestFocus()
        showKeyBoard()
    }

    private fun sendConfirmRequest() {
        // Only nulls are rejected here. An empty reason is left to the button check.
        if (mOrderId == null || mOrderStatus == null || mReason == null) {
            return
        }

        getMDelegate().showLoadingDialog()

        val task = SupplementOrderTask(mOrderId!!, mOrderStatus!!, mReason!!)
        // Only a true result shows the success toast, notifies CLOSE_ORDER_DETAIL on the bus and
        // finishes. False shows the server message when there is one, and null data just hides the
        // dialog.
        TasksRepository.getInstance().buildTask(task).activateTask(object : KnightOnSubscriberListener<Boolean>() {
            override fun onsuccess(model: MotherModel<Boolean>?) {
                getMDelegate().dismissLoadingDialog()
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

            // Hides the dialog and removes the task from TasksRepository. No message is shown on
            // this path.
            override fun onfailure(e: Throwable?) {
                getMDelegate().dismissLoadingDialog()
                TasksRepository.getInstance().deleteTask(task)
            }

            override fun onStart() {}

            // Hides the dialog and removes the task here too, so cleanup also happens on this
            // path.
            override fun onFinish() {
                getMDelegate().dismissLoadingDialog()
                TasksRepository.getInstance().deleteTask(task)
            }

        })
    }

    private fun showKeyBoard() {
        // Posted 100 ms later on the delegate's handler, after the reason field has taken focus.
        // toggleSoftInput shows the keyboard if it is hidden.
        getMDelegate().handler.postDelayed({
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        }, 100)
    }

    /**
     * Stores the full text after each change and re-checks the button.
     */
    private val reasonTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            mReason = s.toString()
            changeConfirmButtonStatus()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit
    }

    private fun changeConfirmButtonStatus() {
        // Any non-empty text, even a single space, enables the button, because the check does not
        // trim.
        mTvConfirmButton.isEnabled = !(mReason.isNullOrEmpty())
    }
}
