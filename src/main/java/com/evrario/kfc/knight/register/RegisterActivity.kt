/*
 * Registers a new rider from a phone number and a password typed twice. This activity is the
 * TextWatcher and focus listener for all three LoginInputView fields. Typing refreshes the commit
 * button, and losing focus validates the field that lost it. Tapping outside the focused field
 * hides the keyboard and removes its focus, which runs that same validation. The commit button
 * validates all three fields and then sends RiderRegisterTask; a zero errno saves the phone number
 * and opens RegisterSuccessActivity. The agreement checkbox gates the button, and two links open
 * the agreement pages in WebAgreementActivity.
 */
package com.evrario.kfc.knight.register

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds
import com.evrario.kfc.knight.base.BaseTitleActivityDelegate
import com.evrario.kfc.knight.login.view.LoginInputView
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.evrario.kfc.knight.register.task.RiderRegisterTask
import com.evrario.kfc.knight.web.WebAgreementActivity
import com.pelverix.android.common.http.rx.TasksRepository
import com.pelverix.android.common.mvp.base.kotlin.BaseActivity
import com.pelverix.android.common.ui.toast.ToastHelper
import com.pelverix.android.common.wrapper.kotlin.utils.SharedPreferencesUtils
import java.util.regex.Pattern

class RegisterActivity : BaseActivity<BaseTitleActivityDelegate>(), TextWatcher, View.OnFocusChangeListener {
    override fun createActivityDelegate(): BaseTitleActivityDelegate {
        return BaseTitleActivityDelegate(this, R.layout.activity_regist).apply {
            setTransparentTitle(false)
            setShowTitleBar(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDelegate.setTitle("注册")
        initView()
        initAction()
    }

    /**
     * Only the account field gets a phone input type, and only the two password fields get the
     * show-password icon.
     */
    private fun initView() {
        findViewById<LoginInputView>(ResourceIds.id.inputAccount).showDesc("手机号")
        findViewById<LoginInputView>(ResourceIds.id.inputAccount).etInput.hint = "请输入手机号"
        findViewById<LoginInputView>(ResourceIds.id.inputAccount).etInput.setTextSize(14F)
        findViewById<LoginInputView>(ResourceIds.id.inputAccount).etInput.inputType = InputType.TYPE_CLASS_PHONE

        findViewById<LoginInputView>(ResourceIds.id.inputPassword).showDesc("密码")
        findViewById<LoginInputView>(ResourceIds.id.inputPassword).etInput.hint = "请输入密码"
        findViewById<LoginInputView>(ResourceIds.id.inputPassword).showPswIcon()
        findViewById<LoginInputView>(ResourceIds.id.inputPassword).etInput.setTextSize(14F)

        findViewById<LoginInputView>(ResourceIds.id.inputPasswordConfirm).showDesc("确认密码")
        findViewById<LoginInputView>(ResourceIds.id.inputPasswordConfirm).etInput.hint = "请再次输入密码"
        findViewById<LoginInputView>(ResourceIds.id.inputPasswordConfirm).showPswIcon()
        findViewById<LoginInputView>(ResourceIds.id.inputPasswordConfirm).etInput.setTextSize(14F)
    }

    /**
     * The same listener objects are attached to all three fields, so afterTextChanged and
     * onFocusChange cannot tell from the callback alone which field fired. They work from the
     * field views themselves.
     */
    private fun initAction() {
        // Clearing the text fires afterTextChanged, which hides the delete icon and shows the
        // empty-phone error.
        findViewById<LoginInputView>(ResourceIds.id.inputAccount).setDeleteClickListener(View.OnClickListener { findViewById<LoginInputView>(ResourceIds.id.inputAccount).etInput.setText(null) })
        findViewById<LoginInputView>(ResourceIds.id.inputAccount).etInput.addTextChangedListener(this)
        findViewById<LoginInputView>(ResourceIds.id.inputPassword).etInput.addTextChangedListener(this)
        findViewById<LoginInputView>(ResourceIds.id.inputPasswordConfirm).etInput.addTextChangedListener(this)

        // 文本输入框焦点监听(失去焦点时校验输入)
        findViewById<LoginInputView>(ResourceIds.id.inputAccount).etInput.onFocusChangeListener = this
        findViewById<LoginInputView>(ResourceIds.id.inputPassword).etInput.onFocusChangeListener = this
        findViewById<LoginInputView>(ResourceIds.id.inputPasswordConfirm).etInput.onFocusChangeListener = this

        findViewById<TextView>(ResourceIds.id.btnCommit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The && chain short-circuits, so validation stops at the first invalid field and
                // only that field's error is shown. Later fields keep whatever error view they
                // already had.
                if (checkInputLegal(findViewById<LoginInputView>(ResourceIds.id.inputAccount).etInput) && checkInputLegal(findViewById<LoginInputView>(ResourceIds.id.inputPassword).etInput) && checkInputLegal(findViewById<LoginInputView>(ResourceIds.id.inputPasswordConfirm).etInput)) {
                    // 合法檢查通過
                    requestRiderRegister()
                }
            }
        })

        findViewById<TextView>(ResourceIds.id.registerLinkTv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Both links build their URL from NetworkAPIs.BASE_HTTP_URL and differ only in the
                // type query value.
                WebAgreementActivity.startActivity(this@RegisterActivity,
                        "${NetworkAPIs.BASE_HTTP_URL}/static/rider-rank-h5/index.html#/agreement?type=registers",
                        "注册协议")
            }
        })

        findViewById<TextView>(ResourceIds.id.privacyLinkTv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                WebAgreementActivity.startActivity(this@RegisterActivity,
                        "${NetworkAPIs.BASE_HTTP_URL}/static/rider-rank-h5/index.html#/agreement?type=privacy",
                        "隐私协议")
            }
        })
        // The checkbox has no TextWatcher, so toggling it must re-evaluate the button here.
        findViewById<CheckBox>(ResourceIds.id.agreementCb).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                refreshBtn()
            }
        })
    }

    /**
     * Chooses the rule set by comparing the given EditText with each field's etInput. showError
     * only suppresses showing errors: a passing field always hides its error view.
     */
    private fun checkInputLegal(editText: EditText, showError: Boolean = true): Boolean {
        when (editText) {
            findViewById<LoginInputView>(ResourceIds.id.inputAccount).etInput -> {
                return if (editText.text.isNullOrEmpty()) {
                    if (showError) findViewById<LoginInputView>(ResourceIds.id.inputAccount).showErrorView(ERROR_INPUT_PHONE_EMPTY)
                    false
                } else if (editText.text.length != 11) {
                    // Only the character count is checked here. A 10-character entry gets the
                    // length message, and any 11-character entry passes.
                    if (showError) findViewById<LoginInputView>(ResourceIds.id.inputAccount).showErrorView(ERROR_INPUT_PHONE_LENGTH)
                    false
                } else {
                    findViewById<LoginInputView>(ResourceIds.id.inputAccount).hideErrorView()
                    true
                }
            }
            findViewById<LoginInputView>(ResourceIds.id.inputPassword).etInput -> {
                return if (editText.text.isNullOrEmpty()) {
                    if (showError) findViewById<LoginInputView>(ResourceIds.id.inputPassword).showErrorView(ERROR_INPUT_PWD_EMPTY)
                    false
                } else if (editText.text.length < 8) {
                    // The length rule runs before the pattern, so a 7-character entry gets the
                    // length message even if it would also fail the pattern.
                    if (showError) findViewById<LoginInputView>(ResourceIds.id.inputPassword).showErrorView(ERROR_INPUT_PWD_LENGTH)
                    false
                } else if (!(Pattern.compile("^(?![0-9]+\$)(?![a-z]+\$)(?![A-Z]+\$)(?![,\\.#%'\\+\\*\\-:;^_`!@]+\$)[,\\.#%'\\+\\*\\-:;^_`!@0-9A-Za-z]{8,}\$")
                                .matcher(editText.text).matches())) {
                    // The lookaheads reject a password made only of digits, only of lowercase
                    // letters, only of uppercase letters, or only of the listed symbols. The body
                    // allows just those symbols, digits and ASCII letters, 8 or more of them. So
                    // "abcd1234" passes, "abcdefgh" fails, and any password containing a space
                    // fails.
                    if (showError) findViewById<LoginInputView>(ResourceIds.id.inputPassword).showErrorView(ERROR_INPUT_PATTERN_EMPTY)
                    false
                } else {
                    findViewById<LoginInputView>(ResourceIds.id.inputPassword).hideErrorView()
                    true
                }
            }
            findViewById<LoginInputView>(ResourceIds.id.inputPasswordConfirm).etInput -> {
                return if (editText.text.isNullOrEmpty()) {
                    if (showError) findViewById<LoginInputView>(ResourceIds.id.inputPasswordConfirm).showErrorView(ERROR_INPUT_PWD_CONFIRM_EMPTY)
                    false
                } else if (editText.text.toString() != findViewById<LoginInputView>(ResourceIds.id.inputPassword).etInput.text.toString()) {
                    // Compares against the password field's current text by string value; the
                    // password field's own rules are not re-checked here.
                    if (showError) findViewById<LoginInputView>(ResourceIds.id.inputPasswordConfirm).showErrorView(ERROR_INPUT_PWD_CONFIRM_SAME)
                    false
                } else {
                    findViewById<LoginInputView>(ResourceIds.id.inputPasswordConfirm).hideErrorView()
                    true
                }
            }
        }
        // Reached only for an EditText that matches none of the three fields.
        return true
    }

    /**
     * This listener is registered only on the three etInput fields, so the cast holds. Validation
     * runs on focus loss, never on focus gain.
     */
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if (hasFocus) return
        checkInputLegal(view as EditText, true)
    }

    /**
     * On ACTION_DOWN, hides the keyboard when the touch lands outside the focused EditText, then
     * passes the event on through super.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) return super.dispatchTouchEvent(ev)
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val viewForFocus = currentFocus
            val shouldHideInput = isShouldHideInput(viewForFocus, ev)
            if (shouldHideInput) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (viewForFocus != null) {
                    imm.hideSoftInputFromWindow(viewForFocus.windowToken, 0)
                }
            }
            return super.dispatchTouchEvent(ev)
        }
        // Events other than ACTION_DOWN skip super.dispatchTouchEvent. They go to the window
        // first, falling back to onTouchEvent when the window does not consume them.
        return window.superDispatchTouchEvent(ev) || onTouchEvent(ev)
    }

    /**
     * The field's bounds come from getLocationInWindow plus its width and height, compared with
     * the event's x and y. The comparisons are strict, so a touch exactly on an edge counts as
     * outside. For example, a field at left 40, top 200 and size 600 by 100 keeps the keyboard for
     * a touch at (100, 250) and hides it for (100, 320).
     */
    private fun isShouldHideInput(v: View?, ev: MotionEvent): Boolean {
        if (v != null && v is EditText) {
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            return if (ev.x > left && ev.x < right && ev.y > top && ev.y < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                false
            } else {
                // Making the field unfocusable takes its focus away, which fires onFocusChange and
                // validates it. The next line makes it focusable in touch mode again so a later
                // tap can focus it.
                v.isFocusable = false
                v.isFocusableInTouchMode = true
                true
            }
        }
        // A null focus, or focus on a view that is not an EditText, leaves the keyboard alone.
        return false
    }

    /**
     * The phone and password are read when the task is built; the confirm field is not sent.
     */
    private fun requestRiderRegister() {
        mDelegate.showLoadingDialog()
        val task = RiderRegisterTask(
                phone = findViewById<LoginInputView>(ResourceIds.id.inputAccount).etInput.text.toString(),
                password = findViewById<LoginInputView>(ResourceIds.id.inputPassword).etInput.text.toString()
        )
        TasksRepository.getInstance().buildTask(task)
                .activateTask(object : KnightOnSubscriberListener<String>() {
                    override fun onStart() {
                    }

                    override fun onsuccess(data: MotherModel<String>?) {
                        mDelegate.dismissLoadingDialog()
                        // An errno of 0 counts as success. Any other value, or a null response,
                        // shows errmsg in a failure toast and keeps the user on this page.
                        if (data?.errno == 0) {
                            // The phone number is read again from the field at response time, not
                            // taken from the task, and is saved under user_account in the
                            // KFC_KNIGHT preferences. This activity is not finished after
                            // RegisterSuccessActivity starts.
                            SharedPreferencesUtils(this@RegisterActivity, "KFC_KNIGHT").apply {
                                putString("user_account", findViewById<LoginInputView>(ResourceIds.id.inputAccount).etInput.text.toString())
                            }
                            RegisterSuccessActivity.startActivity(this@RegisterActivity)
                        } else {
                            ToastHelper.getInstance().showIconToast(R.drawable.toast_icon_failed_xxhdpi, data?.errmsg)
                        }
                    }

                    // Transport failures only close the dialog and drop the task; no toast is
                    // shown.
                    override fun onfailure(throwable: Throwable?) {
                        mDelegate.dismissLoadingDialog()
                        TasksRepository.getInstance().deleteTask(task)
                    }

                    override fun onFinish() {
                        mDelegate.dismissLoadingDialog()
                        TasksRepository.getInstance().deleteTask(task)
                    }
                })
    }

    /**
     * This runs for any of the three fields, but the delete icon and the empty check always
     * concern the account field. So clearing the password while the account is empty shows the
     * empty-phone error again.
     */
    override fun afterTextChanged(p0: Editable?) {
        refreshBtn()
        if (findViewById<LoginInputView>(ResourceIds.id.inputAccount).etInput.text.isNullOrEmpty()) {
            findViewById<LoginInputView>(ResourceIds.id.inputAccount).hideDel()
            checkInputLegal(findViewById<LoginInputView>(ResourceIds.id.inputAccount).etInput)
        } else {
            findViewById<LoginInputView>(ResourceIds.id.inputAccount).showDel()
        }
    }

    /**
     * The button is enabled only when all three fields have text and the agreement box is checked.
     * Content rules are left to the commit click.
     */
    private fun refreshBtn() {
        findViewById<TextView>(ResourceIds.id.btnCommit).isEnabled = !(findViewById<LoginInputView>(ResourceIds.id.inputAccount).etInput.text.isNullOrEmpty()
                || findViewById<LoginInputView>(ResourceIds.id.inputPassword).etInput.text.isNullOrEmpty()
                || findViewById<LoginInputView>(ResourceIds.id.inputPasswordConfirm).etInput.text.isNullOrEmpty()
                || !findViewById<CheckBox>(ResourceIds.id.agreementCb).isChecked)
    }

    /**
     * Required by TextWatcher; all the work happens in afterTextChanged.
     */
    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
    }

    companion object {
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, RegisterActivity::class.java))
        }
    }
}

/**
 * These are the messages checkInputLegal passes to showErrorView, declared at top level so they
 * are visible outside this class. ERROR_INPUT_PATTERN_EMPTY is the message for a password that
 * fails the pattern.
 */
const val ERROR_INPUT_PHONE_EMPTY = "请填写手机号"
const val ERROR_INPUT_PHONE_LENGTH = "手机号需为11位数字"
const val ERROR_INPUT_PWD_EMPTY = "请填写密码"
const val ERROR_INPUT_PWD_LENGTH = "密码需不少于8位字符"
const val ERROR_INPUT_PATTERN_EMPTY = "密码需包含字母、数字、符号中的任意两项"
const val ERROR_INPUT_PWD_CONFIRM_EMPTY = "请填写确认密码"
const val ERROR_INPUT_PWD_CONFIRM_SAME = "两次密码需输入一致"
