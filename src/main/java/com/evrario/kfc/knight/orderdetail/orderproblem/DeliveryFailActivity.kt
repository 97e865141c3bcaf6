/*
 * Screen where a courier reports why an order could not be delivered, picking one preset reason or
 * typing their own, then sending it with the order id and status. The order id and status arrive
 * as intent extras set by navigate. initView gives each radio button in the group a title from
 * mProblemList and a listener, and these listeners and the text watcher keep mReason up to date.
 * changeConfirmButtonStatus enables the confirm button only while mReason is non-empty. The
 * confirm button calls sendConfirmRequest, which runs a DeliveryFailTask and closes the screen
 * once the server reports success.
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
import android.widget.LinearLayout
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.base.BaseTitleActivityDelegate
import com.evrario.kfc.knight.base.KnightBaseActivity
import com.evrario.kfc.knight.managers.BusMessageManager
import com.evrario.kfc.knight.model.BussMsgType
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.task.DeliveryFailTask
import com.evrario.kfc.knight.views.MultiLineRadioButton
import com.pelverix.android.common.http.rx.TasksRepository
import com.pelverix.android.common.ui.toast.ToastHelper

class DeliveryFailActivity : KnightBaseActivity<BaseTitleActivityDelegate>() {

    private var mOrderId: String? = null
    private var mOrderStatus: String? = null

    /**
     * The reason that will be sent: a preset title, or the typed text while the last radio option
     * is checked. Empty or null means nothing is selected.
     */
    private var mReason: String? =  null

    /**
     * Radio titles in child order; the last entry marks the free-text option and is compared by
     * value in modifyCheckStatus.
     */
    private val mProblemList = arrayListOf(
        "订单地址与实际地址不一致",
        "顾客电话不通",
        "送餐地址不对，顾客不在家",
        "顾客出不来或者不下来，骑手也进不去或者上不去",
        "改变主意不想订了",
        "有需求未被满足，不想订了",
        "有需求未被满足，拒付款",
        "输入其他原因")


    private lateinit var mLlRadioGroup: LinearLayout
    private lateinit var mTvConfirmButton: TextView
    private lateinit var mRbOtherReason: MultiLineRadioButton
    private lateinit var mEtOtherReason: EditText



    override fun createActivityDelegate(): BaseTitleActivityDelegate {
        return BaseTitleActivityDelegate(this, R.layout.activity_delivery_fail).apply {
            setTransparentTitle(false)
            setShowTitleBar(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDelegate.setTitle("送单失败")
        mOrderId = intent?.getStringExtra("OrderId")
        mOrderStatus = intent?.getStringExtra("OrderStatus")
        initView()
        initAction()
    }

    private fun initView(){
        mLlRadioGroup = findViewById(R.id.ll_radio_group)
        mTvConfirmButton = findViewById(R.id.tv_confirm)
        mRbOtherReason = findViewById(R.id.rb_other_reason)
        mEtOtherReason = findViewById<EditText>(R.id.et_other_reason).apply {
            addTextChangedListener(reasonTextWatcher)
        }
        mRbOtherReason.setRightIcon(R.drawable.icon_checkbox_input_xxhdpi)
        // index counts only MultiLineRadioButton children, so other views in the group do not
        // shift which title a button receives.
        var index = 0
        for (i in 0..mLlRadioGroup.childCount){
            val v = mLlRadioGroup.getChildAt(i)
            if (v is MultiLineRadioButton){
                v.setTitle(mProblemList[index])
                v.setCheckChangeListener(object : MultiLineRadioButton.CheckChangeListener {
                    override fun checkChange(isCheck: Boolean) {
                        if (isCheck){
                            modifyCheckStatus(v)
                        }else {
                            // Unchecking clears the reason and locks the text field, so the
                            // confirm button turns off until another option is checked.
                            mReason = ""
                            mEtOtherReason.isEnabled = false
                            mEtOtherReason.setHint("")
                        }
                        changeConfirmButtonStatus()
                    }

                })
                index++
            }
        }
    }

    private fun initAction(){
        mTvConfirmButton.setOnClickListener {
            sendConfirmRequest()
        }
    }

    fun changeConfirmButtonStatus(){
        mTvConfirmButton.isEnabled = !mReason.isNullOrEmpty()
    }
    fun modifyCheckStatus(rb: MultiLineRadioButton){
         (0..mLlRadioGroup.childCount).map { mLlRadioGroup.getChildAt(it) }.filter {
            it is MultiLineRadioButton
        }.forEach {
            (it as MultiLineRadioButton).setCheck(false)
        }
        rb.setCheck(true)
        // For the free-text option the reason starts as whatever is already typed; if the field is
        // empty, the confirm button stays disabled until the watcher sees input.
        mReason = if (rb.getTitle() != "输入其他原因") rb.getTitle() else mEtOtherReason.text.toString()
        if (rb.getTitle() == "输入其他原因"){
            mEtOtherReason.isEnabled = true
            mEtOtherReason.requestFocus()
            mEtOtherReason.setHint("请简单描述失败原因（最多50个字）")
            showKeyBoard()
        }
    }
    private fun sendConfirmRequest(){
        // A null extra or reason makes the click do nothing; an empty reason is not blocked here,
        // only by the button's enabled state.
        if (mOrderId == null || mOrderStatus == null || mReason == null) return
        val task = DeliveryFailTask(mOrderId!!, mOrderStatus!!, mReason!!)
        mDelegate.showLoadingDialog()
        TasksRepository.getInstance().buildTask(task).activateTask(object :
            KnightOnSubscriberListener<Boolean>() {
            override fun onStart() {

            }

            // The loading dialog is dismissed and the task removed from the repository here;
            // onfailure also does both.
            override fun onFinish() {
                mDelegate.dismissLoadingDialog()
                TasksRepository.getInstance().deleteTask(task)

            }

            override fun onsuccess(model: MotherModel<Boolean>?) {
                mDelegate.dismissLoadingDialog()
                // A response with null data only dismisses the dialog and shows no toast. True
                // shows a success toast, broadcasts CLOSE_ORDER_DETAIL and finishes; false shows
                // the server's errmsg when it has one.
                model?.data?.let {
                    if (it){
                        ToastHelper.getInstance().showToast("上报异常成功")
                        BusMessageManager.getInstance().notify(BussMsgType.CLOSE_ORDER_DETAIL)
                        finish()
                    } else {
                        if (model.errmsg.isNotEmpty()){
                            ToastHelper.getInstance().showToast("提交失败，${model.errmsg}", Gravity.CENTER)
                        }else{
                            ToastHelper.getInstance().showToast("提交失败", Gravity.CENTER)
                        }
                    }
                }
            }

            override fun onfailure(e: Throwable?) {
                mDelegate.dismissLoadingDialog()
                ToastHelper.getInstance().showToast("提交失败：${e?.message}")
                TasksRepository.getInstance().deleteTask(task)

            }

        })
    }

    private fun showKeyBoard(){
        // Posted 100 ms later on the delegate's handler, so it runs after modifyCheckStatus has
        // enabled and focused the text field.
        mDelegate.handler.postDelayed({
            val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED)
        }, 100)
    }

    /**
     * Created at construction, so it already exists when initView attaches it during onCreate.
     */
    private val reasonTextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            // Typed text counts as the reason only while the free-text option is checked;
            // otherwise the text is ignored, though the button state is still refreshed.
            if (mRbOtherReason.isCheck()){
                mReason = s.toString()
            }
            changeConfirmButtonStatus()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

    }

    companion object {
        /**
         * The extra keys must match the ones onCreate reads, or mOrderId and mOrderStatus stay
         * null and confirming does nothing.
         */
        fun navigate(activity: Activity, orderId: String, orderStatus: String){
            Intent(activity, DeliveryFailActivity::class.java).apply {
                putExtra("OrderId", orderId)
                putExtra("OrderStatus", orderStatus)
            }.also {
                activity.startActivity(it)
            }
        }
    }

}
