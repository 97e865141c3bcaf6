/*
 * Lets a user change their account password in one of two modes chosen by the launching intent.
 * NORMAL asks for the current, new and confirmed password, while FIRST_LOGIN hides the
 * current-password field and resets an initial password using the session token from SfPass.
 * onCreate reads the mode, wires the three input views to text watchers and opens the soft
 * keyboard. Each watcher calls refreshBtn, which turns the confirm button red and attaches modify
 * only when the required fields are filled. modify validates with checkPwd and an equality check,
 * then sends the request and goes to LoginActivity on success or shows the server message in
 * tvError on failure.
 */
package com.evrario.kfc.knight.personal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.base.BaseTitleActivityDelegate
import com.evrario.kfc.knight.base.KnightBaseActivity
import com.evrario.kfc.knight.extensions.changeConfig
import com.evrario.kfc.knight.extensions.getConfigurationUrl
import com.evrario.kfc.knight.extensions.switchToYumcUrl
import com.evrario.kfc.knight.login.LoginActivity
import com.evrario.kfc.knight.login.view.LoginInputView
import com.pelverix.android.common.ui.toast.ToastHelper
import com.pelverix.android.pass.restfull.core.PassManager
import com.pelverix.android.pass.restfull.core.SfPass
import com.pelverix.android.pass.restfull.core.login.LoginCallback
import com.pelverix.android.pass.restfull.core.model.LoginTaskModel
import com.pelverix.android.pass.restfull.core.network.SimpleCallback

/**
 * Screen built on the title delegate; mDelegate supplies the title view whose text is set per mode
 * and the handler used for the keyboard delay.
 */
class ModifyPwdActivity:KnightBaseActivity<BaseTitleActivityDelegate>() {

    companion object {

        /**
         * Opens the screen in NORMAL mode. FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity
         * context such as the application.
         */
        fun startModifyActivity(context: Context) {
            val intent = Intent(context, ModifyPwdActivity::class.java)
            intent.putExtra("type", ModifyType.NORMAL)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

        /**
         * Same as the overload above but with an explicit mode. The enum travels as a Serializable
         * extra under the key that initIntentData reads back.
         */
        fun startModifyActivity(context: Context, type: ModifyType) {
            val intent = Intent(context, ModifyPwdActivity::class.java)
            intent.putExtra("type", type)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

    }

    /**
     * Set once from the intent and then read by initView, refreshBtn and modify to branch between
     * the two flows.
     */
    private lateinit var modifyType: ModifyType
    private lateinit var viewInputPwd: LoginInputView
    private lateinit var viewInputConfirmPwd: LoginInputView
    private lateinit var viewInputNewPwd: LoginInputView
    private lateinit var tvError: TextView
    private lateinit var btnConfirm: TextView

    enum class ModifyType {
        NORMAL, FIRST_LOGIN
    }

    /**
     * Supplies the delegate with the activity_modify_pwd layout and a visible, non-transparent
     * title bar whose title text initView sets later.
     */
    override fun createActivityDelegate(): BaseTitleActivityDelegate {
        return BaseTitleActivityDelegate(this, R.layout.activity_modify_pwd).apply {
            setTransparentTitle(false)
            setShowTitleBar(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    private fun initIntentData() {
        // Precondition: the launching intent must carry a ModifyType under "type", because the
        // non-null cast throws if it is missing. Start this screen through startModifyActivity to
        // meet this.
        modifyType = intent.getSerializableExtra("type") as ModifyType
    }

    /**
     * Order matters: the mode must be read before initView, which branches on the lateinit
     * modifyType.
     */
    private fun init() {
        initIntentData()
        initView()
        showKeyBoard()
    }

    private fun initView() {
        viewInputPwd = findViewById(R.id.inputOriginPwd)
        viewInputNewPwd = findViewById(R.id.inputNewPwd)
        viewInputConfirmPwd = findViewById(R.id.inputConfirmPwd)
        tvError = findViewById(R.id.tvError)
        btnConfirm = findViewById(R.id.btnConfirm)
        // In FIRST_LOGIN the current-password field is hidden. refreshBtn then does not require
        // it, and modify sends only the new password.
        when (modifyType) {
            ModifyType.NORMAL -> {
                mDelegate.getTitleView().mTitleText.text = "修改密码"
            }
            ModifyType.FIRST_LOGIN -> {
                viewInputPwd.visibility = View.GONE
                mDelegate.getTitleView().mTitleText.text = "修改初始密码"
            }
        }

        viewInputPwd.apply {
            tvTitle.text = "当前密码"
            tvTitle.visibility = View.VISIBLE
            etInput.hint = "原始密码"
            showPswIcon()
        }
        viewInputNewPwd.apply {
            tvTitle.text = "新密码"
            tvTitle.visibility = View.VISIBLE
            etInput.hint = "新密码"
            showPswIcon()
        }
        viewInputConfirmPwd.apply {
            tvTitle.text = "再次确认新密码"
            tvTitle.visibility = View.VISIBLE
            etInput.hint = "再次确认新密码"
            showPswIcon()
        }
        // Each field has its own watcher, so editing any of them re-evaluates the confirm button.
        viewInputPwd.etInput.addTextChangedListener(originWatcher)
        viewInputNewPwd.etInput.addTextChangedListener(newWatcher)
        viewInputConfirmPwd.etInput.addTextChangedListener(confirmWatcher)
    }

    fun showKeyBoard() {
        // Defers the call by 100 ms so it runs after onCreate has finished. toggleSoftInput flips
        // the keyboard's current state rather than forcing it open.
        mDelegate.handler.postDelayed({
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
        }, 100)
    }

    /**
     * Acts only when the field is non-empty after an edit. It then calls refreshBtn, which reads
     * all three fields itself.
     */
    private val originWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            if (s == null) return
            if (s.isNotEmpty()) {
                refreshBtn()
            }

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    }

    private val newWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            if (s == null) return
            if (s.isNotEmpty()) {
                refreshBtn()
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    }
    private val confirmWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            if (s == null) return
            if (s.isNotEmpty()) {
                refreshBtn()
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    }


    private fun refreshBtn() {

        // Example: in NORMAL with current "a", new "b" and an empty confirm field, the second test
        // fails and the button stays gray. In FIRST_LOGIN the current field is never checked.
        val canSubmit = viewInputNewPwd.etInput.text.isNotEmpty() && viewInputConfirmPwd.etInput.text.isNotEmpty() && when (modifyType) {
            ModifyType.NORMAL -> viewInputPwd.etInput.text.isNotEmpty()
            ModifyType.FIRST_LOGIN -> true
        }
        if (canSubmit) {
            btnConfirm.setBackgroundResource(R.drawable.shape_recangle_5corners_red)
            btnConfirm.setOnClickListener {
                modify()
            }
        } else if (!canSubmit) {
            btnConfirm.setBackgroundResource(R.drawable.background_recangle_gray)
            // Setting an empty listener replaces the one that calls modify, so taps on the gray
            // button do nothing.
            btnConfirm.setOnClickListener {  }
        }

    }

    /**
     * Writes the message into the inline error label and colors it red.
     */
    private fun showErrText(text:String) {
        tvError.text = text
        tvError.setTextColor(resources.getColor(R.color.red_d62f35))
    }

    /**
     * Checks run in this order: confirm format, new format, then equality, and only the first
     * failure is shown. Example: new "abc12345" and confirm "abc12346" both pass checkPwd (letters
     * plus digits) but differ, so the mismatch message appears and no request is sent.
     */
    private fun modify() {
        val originPwd = viewInputPwd.etInput.text.toString()
        val newPwd = viewInputNewPwd.etInput.text.toString()
        val confirmPwd = viewInputConfirmPwd.etInput.text.toString()
        var canSubmit = true
        if (!checkPwd(confirmPwd)) {
            canSubmit = false
            showErrText("最少8位字符，包含字母、数字、符号中的任意两项")
        } else if (!checkPwd(newPwd)) {
            canSubmit = false
            showErrText("最少8位字符，包含字母、数字、符号中的任意两项")
        } else if (newPwd != confirmPwd) {
            canSubmit = false
            showErrText("两次输入的密码不一致")
        }
        if (!canSubmit) return

        when (modifyType) {
            ModifyType.NORMAL -> {
                // Saves the current configuration URL and switches the pass client to the Yumc URL
                // for this request.
                val url = PassManager.getInstance().getConfigurationUrl()
                PassManager.getInstance().switchToYumcUrl()
                SfPass.modifyPwd2(originPwd, newPwd, object : SimpleCallback() {
                    override fun onSuccess(result: String?) {
                        ToastHelper.getInstance().showToast("修改密码成功")
                        // Both flows end by sending the user back to the login screen through the
                        // application context.
                        LoginActivity.navigateLogin(application)
                    }

                    override fun onFailure(code: Int, message: String?, detail: String?) {
                        showErrText(message!!)
                    }
                })
                // Restores the saved URL as soon as modifyPwd2 returns, not from inside its
                // callbacks.
                PassManager.getInstance().changeConfig(url)
            }
            ModifyType.FIRST_LOGIN -> {
                // Authenticates with the stored token from SfPass instead of an old password. Both
                // overrides also call the LoginCallback base methods.
                SfPass.resetOriginPwd(newPwd, SfPass.getSToken(), object : LoginCallback() {
                    override fun onSuccess(model: LoginTaskModel?) {
                        ToastHelper.getInstance().showToast("修改初始密码成功")
                        LoginActivity.navigateLogin(application)
                        super.onSuccess(model)
                    }

                    override fun onFailure(code: Int, message: String?, detail: String?) {
                        super.onFailure(code, message, detail)
                        showErrText(message!!)
                    }
                })
            }
        }
    }

    // At least 8 characters containing at least two of: digits, letters, symbols
    private fun checkPwd(pwd: String) : Boolean {
        // Example: "abc123" fails on length alone. "abcdefgh" fails because it has only one class
        // (letters), and "abcd1234" passes with two.
        if (pwd.isEmpty() || pwd.length < 8) return false
        var count = 0
        if (pwdContainsNum(pwd)) count ++
        if (pwdContainsChar(pwd)) count ++
        if (pwdContainsSymbol(pwd)) count ++
        return count >= 2
    }


    private fun pwdContainsNum(pwd: String) : Boolean {
        for ( i in 0 until pwd.length) {
            if (Character.isDigit(pwd[i])) return true
        }
        return false
    }

    /**
     * Only cased letters count here, as tested by isUpperCase or isLowerCase.
     */
    private fun pwdContainsChar(pwd: String) : Boolean {
        for ( i in 0 until pwd.length) {
            if (Character.isUpperCase(pwd[i]) || Character.isLowerCase(pwd[i])) return true
        }
        return false
    }

    private fun pwdContainsSymbol(pwd: String) : Boolean {
        for ( i in 0 until pwd.length) {
            // Any character that is neither a digit nor a cased letter counts as a symbol,
            // including spaces and uncased letters such as CJK characters.
            if (!Character.isDigit(pwd[i]) && !Character.isUpperCase(pwd[i]) && !Character.isLowerCase(pwd[i]) ) return true
        }
        return false
    }


}
