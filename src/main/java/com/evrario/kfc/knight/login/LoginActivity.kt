/*
 * Runs the login screen, which takes an account, a password and an image captcha, then signs in
 * through SfPass.loginPwdCaptcha. refreshLoginBtn is re-run by every text watcher and by the
 * agreement checkbox, and it arms the button only when all three fields have text and the box is
 * checked. A successful login calls onPassSuccess and then requestRiderInfo. That request ends in
 * gotoHome, which restarts the pollers that onCreate stopped and finishes this screen.
 * jumpHomeType is the state that carries the weak-password result from onPassSuccess across the
 * async rider-info request to gotoHome, so that call order must hold.
 */
package com.evrario.kfc.knight.login

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.util.PhoneUtils
import com.evrario.kfc.knight.divide.DivideManager
import com.evrario.kfc.knight.env.Env
import com.evrario.kfc.knight.global.ForceOnDutyActivity
import com.evrario.kfc.knight.global.GlobalRouter
import com.evrario.kfc.knight.home.HomeActivity
import com.evrario.kfc.knight.home.takephoto.OrderTakePhotoManager
import com.evrario.kfc.knight.login.view.CaptchaImageView
import com.evrario.kfc.knight.login.view.LoginInputView
import com.evrario.kfc.knight.managers.BusMessageManager
import com.evrario.kfc.knight.managers.HealthAnnManager
import com.evrario.kfc.knight.managers.LocationUploadManager
import com.evrario.kfc.knight.managers.LoginManager
import com.evrario.kfc.knight.managers.NewMessageManager
import com.evrario.kfc.knight.managers.RiderManager
import com.evrario.kfc.knight.model.BusMessage
import com.evrario.kfc.knight.model.BussMsgType
import com.evrario.kfc.knight.model.RiderInfo
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.evrario.kfc.knight.net.task.GetRiderInfoTask
import com.evrario.kfc.knight.register.RegisterActivity
import com.evrario.kfc.knight.track.Tracking
import com.evrario.kfc.knight.web.WebAgreementActivity
import com.pelverix.android.common.http.rx.TasksRepository
import com.pelverix.android.common.ui.dialog.CommonDialogUtil
import com.pelverix.android.common.wrapper.kotlin.utils.SharedPreferencesUtils
import com.pelverix.android.common.wrapper.kotlin.utils.StatusBarHelper
import com.pelverix.android.pass.restfull.core.PassManager
import com.pelverix.android.pass.restfull.core.SfPass
import com.pelverix.android.pass.restfull.core.login.LoginCallback
import com.pelverix.android.pass.restfull.core.model.LoginTaskModel
import com.pelverix.cordova.plugin.routes.Schema
import java.util.Locale
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *
 * @Description 登录页面
 */
class LoginActivity : Activity(){

    /**
     * These are bound in init(); every one of them must be assigned before any watcher fires,
     * because each watcher calls refreshLoginBtn, which reads all four input views.
     */
    lateinit var inputAccount :LoginInputView
    lateinit var inputPassword:LoginInputView
    lateinit var inputVerify :LoginInputView
    lateinit var tvErrorText :TextView
    lateinit var btnLogin :TextView
    lateinit var agreementCb :CheckBox
    lateinit var imgCustomerService :ImageView //跳转客服中心

    private var isAccExist = false
    private var isPswExist = false
    private var isVerifyExist = false
    /**
     * Set by onPassSuccess and read by gotoHome after the rider-info request returns; it stays
     * HOME_NORMAL unless the login callback reported a weak password.
     */
    private var jumpHomeType = HomeActivity.HOME_NORMAL

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Entering login clears the pass cache and stops the message, divide and photo pollers and
        // location upload; gotoHome restarts the three pollers once a rider is initialised.
        PassManager.getInstance().clearCache()
        NewMessageManager.getInstance().stopPolling()
        DivideManager.stopPolling()
        OrderTakePhotoManager.getInstance().stopPolling()
        LocationUploadManager.getInstance().unRegisterUploadPosition()

        init()
        // Registers for onEnvironmentChanged; onDestroy unregisters the same instance.
        BusMessageManager.getInstance().registerObserver(this@LoginActivity)
    }

    override fun onResume() {
        super.onResume()
        ForceOnDutyActivity.instanceStarted = false
        // On every resume a saved non-empty account overwrites whatever is in the field, and
        // setText fires accountWatcher, which updates the delete icon and the button.
        val osp = SharedPreferencesUtils(this@LoginActivity, "KFC_KNIGHT")
        val accountStr = osp.getString("user_account", "")
        if (accountStr != "") {
            inputAccount.etInput.setText(accountStr)
        }
        Env.onHostActivityResume(this)
    }

    override fun onPause() {
        super.onPause()
        Env.onHostActivityPause(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        Env.onHostActivityDestroy(this)
        BusMessageManager.getInstance().unRegisterObserver(this@LoginActivity)

    }


    /**
     * Delivered on the main thread so it can touch views; other message types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEnvironmentChanged(msg: BusMessage) {
        if (msg.mType == BussMsgType.ENVIRONMENT_CHANGED) {
            inputVerify.showCaptcha()
        }
    }


    private fun init() {
        inputAccount = findViewById(R.id.inputAccount)
        // Clearing the text fires accountWatcher, which hides the delete icon and disarms the
        // login button.
        inputAccount.setDeleteClickListener { inputAccount.etInput.setText(null) }
        inputPassword = findViewById(R.id.inputPassword)
        inputVerify = findViewById(R.id.inputVerify)
        tvErrorText = findViewById(R.id.tvErrorText)
        btnLogin = findViewById(R.id.btnLogin)
        agreementCb = findViewById(R.id.agreementCb)
        imgCustomerService = findViewById(R.id.imgCustomerService)
        imgCustomerService.setOnClickListener {
            //客服中心
            if (!Env.isReleaseMode()) {
                val envTag = "prd".toLowerCase(Locale.CHINA)
                if (envTag == "pre") {
                }
            }
            // The help page is opened through GlobalRouter by prefixing the H5 schema name and
            // "://" to the full URL.
            val url = "https://support.rider-help.example/sdk/r/rider-brand/rider.html?sourceId=1563&fromtitle=Rider-APP&frompage=https://www.rider-brand.example&robotShuntSwitch=1&phone=&showNav=true"
            GlobalRouter.route(this@LoginActivity, Schema.H5.name + "://" + url)
        }
        // navigateLogin puts this extra on the intent, so a forced return to login shows the
        // reason right away.
        val errmsg = intent.getStringExtra("errmsg")
        if (errmsg != null) {
            showErrmsg(errmsg)
        }
        // Both agreement links load pages under NetworkAPIs.BASE_HTTP_URL in WebAgreementActivity,
        // with the second argument used as the title.
        findViewById<TextView>(R.id.registerLinkTv).setOnClickListener {
            WebAgreementActivity.startActivity(this@LoginActivity,
                "${NetworkAPIs.BASE_HTTP_URL}/static/rider-rank-h5/index.html#/agreement?type=register",
                "注册协议")
        }
        findViewById<TextView>(R.id.privacyLinkTv).setOnClickListener {
            WebAgreementActivity.startActivity(this@LoginActivity,
                "${NetworkAPIs.BASE_HTTP_URL}/static/rider-rank-h5/index.html#/agreement?type=privacy",
                "隐私协议")
        }
        // Toggling the agreement is one of the inputs to refreshLoginBtn, so the button re-arms or
        // disarms at once.
        agreementCb.setOnCheckedChangeListener { buttonView, isChecked -> refreshLoginBtn() }

        initStatusBar()
        // The account view is set up after every findViewById above because its prefill fires the
        // watcher, which reads all the views.
        initAccountView()
        initPasswordView()
        initVerifyView()
        refreshLoginBtn()
    }


    private fun initStatusBar() {
        StatusBarHelper.translucent(this)
        StatusBarHelper.setStatusBarLightMode(this)
        // The status bar is translucent, so the top padding equals its height to keep content
        // below it; the sides get 24dp each.
        findViewById<LinearLayout>(R.id.llParent).setPadding(
            PhoneUtils.dpToPx(this@LoginActivity, 24f),
            StatusBarHelper.getStatusbarHeight(this@LoginActivity),
            PhoneUtils.dpToPx(this@LoginActivity, 24f),
            0
        )
        findViewById<TextView>(R.id.tvRegister).setOnClickListener {
            RegisterActivity.startActivity(this)
        }
    }

    private fun initAccountView() {
        inputAccount.etInput.hint = "请输入账号/手机号"
        inputAccount.etInput.addTextChangedListener(accountWatcher)
        val osp = SharedPreferencesUtils(this@LoginActivity, "KFC_KNIGHT")
        val accountStr = osp.getString("user_account", "")
        if (accountStr != "") {
            inputAccount.etInput.setText(accountStr)
        }
    }


    private fun initPasswordView() {
        inputPassword.etInput.hint = "请输入密码"
        inputPassword.showPswIcon()
        inputPassword.etInput.addTextChangedListener(passwordWatcher)
    }


    private fun initVerifyView() {
        inputVerify.etInput.hint = "请输入图片验证码"
        inputVerify.showCaptcha()
        inputVerify.etInput.addTextChangedListener(verifyWatcher)
    }


    /**
     * Called on every edit, it rebinds the click listener each time. The disarmed state installs a
     * no-op listener instead of disabling the view. For example, account "a" and password "b" with
     * an empty captcha leave the button gray, and taps do nothing.
     */
    private fun refreshLoginBtn() {
        if (inputAccount.etInput.text.toString().length > 0
            && inputPassword.etInput.text.toString().length > 0
            && inputVerify.etInput.text.toString().length > 0
            && agreementCb.isChecked
        ) {
            btnLogin.setBackgroundResource(R.drawable.shape_recangle_5corners_red)
            btnLogin.setOnClickListener {
                // Hides the error from any earlier attempt before the new request.
                tvErrorText.visibility = View.GONE
                // The typed captcha is sent together with the token held by the CaptchaImageView
                // that showed it.
                SfPass.loginPwdCaptcha(
                    inputAccount.etInput.text.toString(),
                    inputPassword.etInput.text.toString(),
                    inputVerify.etInput.text.toString(),
                    inputVerify.findViewById<CaptchaImageView>(R.id.viewCaptcha).captchaToken,
                    object : LoginCallback() {
                        // Normal and weak-password logins follow the same path. They differ only
                        // in the jump type passed to the home screen (HOME_NORMAL or HOME_WEAK_PSW).
                        override fun onLogin(task: LoginTaskModel?) {
                            super.onLogin(task)
                            onPassSuccess(false)
                            requestRiderInfo()
                        }

                        override fun onLoginFail(code: Int, desc: String?) {
                            super.onLoginFail(code, desc)
                            // A failure stays on this screen and reloads the captcha, so the next
                            // attempt uses a fresh image and token.
                            tvErrorText.text = desc

                            tvErrorText.visibility = View.VISIBLE
                            inputVerify.showCaptcha()
                        }

                        override fun onWeakPwdException(token: String?, desc: String?) {
                            super.onWeakPwdException(token, desc)
                            onPassSuccess(true)
                            requestRiderInfo()
                        }

                        // A captcha error is handled like a login failure: the message is shown
                        // and a new captcha is loaded.
                        override fun onCaptchaError(desc: String?) {
                            super.onCaptchaError(desc)
                            tvErrorText.text = desc
                            tvErrorText.visibility = View.VISIBLE
                            inputVerify.showCaptcha()
                        }

                    }
                )
            }
        } else {
            btnLogin.setBackgroundResource(R.drawable.background_recangle_gray)
            btnLogin.setOnClickListener { }
        }
    }

    /**
     * Must run before requestRiderInfo, because gotoHome reads the jumpHomeType chosen here. It
     * also saves the typed account so onResume and initAccountView can prefill it on the next
     * visit.
     */
    internal fun onPassSuccess(isWeakPwd: Boolean) {
        Tracking.onUserLogin()
        jumpHomeType = if (isWeakPwd) {
            HomeActivity.HOME_WEAK_PSW
        } else {
            HomeActivity.HOME_NORMAL
        }
        LoginManager.getInstance(application).initCookies()

        val osp = SharedPreferencesUtils(this@LoginActivity, "KFC_KNIGHT")
        osp.putString("user_account", inputAccount.etInput.text.toString())
        // Writes the flag through a second helper on the same preferences name.
        SharedPreferencesUtils(this@LoginActivity, "KFC_KNIGHT").putBoolean("shouldShowDialogIfNeed", true)
    }


    /**
     * The task is registered with TasksRepository and removed in onFinish; onfailure removes it as
     * well.
     */
    internal fun requestRiderInfo() {
        val task = GetRiderInfoTask()
        TasksRepository.getInstance().buildTask(task).activateTask(object : KnightOnSubscriberListener<RiderInfo>() {
            override fun onStart() {
            }

            override fun onFinish() {
                TasksRepository.getInstance().deleteTask(task)
            }

            override fun onsuccess(model: MotherModel<RiderInfo>?) {
                // With no model the rider stays on the login screen with an error and has to log
                // in again.
                if (model == null) {
                    showErrmsg("获取骑手信息失败，请重新登录")
                    return
                }
                // Branches on errno. 200003 goes home without touching HealthAnnManager. 200001
                // shows a tip dialog and the server message but does not navigate. 200002 and
                // every other code store the health-card notice and date and then go home.
                when (model.errno) {
                    200003 -> {
                        //直接跳转到主页面
                        gotoHome(model.data, model.errmsg)
                    }
                    200001 -> {
                        CommonDialogUtil.createTipDialog(
                            this@LoginActivity,
                            "",
                            "我知道了",
                            R.color.black,
                            DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() }
                        ).show()
                        showErrmsg(model.errmsg)
                    }
                    200002 -> {
                        HealthAnnManager.getInstance().setAnn(model.data.healthcard_notice, model.data.healthcard_notice_date)
                        gotoHome(model.data as RiderInfo, model.errmsg)
                    }
                    else -> {
                        HealthAnnManager.getInstance().setAnn(model.data.healthcard_notice, model.data.healthcard_notice_date)
                        gotoHome(model.data as RiderInfo, model.errmsg)
                    }
                }
            }

            override fun onfailure(e: Throwable?) {
                // The exception's message is shown when there is one; a null exception or message
                // falls back to the generic retry text.
                showErrmsg(if (e?.message != null) e.message else "登录失败，请重试")
                TasksRepository.getInstance().deleteTask(task)
            }
        })
    }


    /**
     * Navigation happens only when RiderManager accepts the rider info. It then opens Home with
     * jumpHomeType, restarts the three pollers stopped in onCreate and finishes this screen so
     * Back does not return to it. If the info is rejected, the server's errmsg is shown and the
     * user stays here.
     */
    private fun gotoHome(rider: RiderInfo, errmsg: String?) {
        //判断是否初始化成功
        if (RiderManager.getInstance().initRiderInfo(rider)) {
            HomeActivity.startHomeActivity(this@LoginActivity, jumpHomeType)
            NewMessageManager.getInstance().startPolling()
            DivideManager.startPolling()
            OrderTakePhotoManager.getInstance().startPolling()
            finish()
        } else {
            showErrmsg(errmsg)
        }
    }

    private fun showErrmsg(errmsg: String?) {
        // errmsg may be null, in which case the error area is shown with no text.
        tvErrorText.visibility = View.VISIBLE
        tvErrorText.text = errmsg
    }

    ///////////////////////////////////////////////////////////////////////////
    // text change listener
    ///////////////////////////////////////////////////////////////////////////

    private val accountWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {

            isAccExist = if (isAccExist) false else !(s == null || s.isEmpty())

            // The delete icon is visible only while the account field has text.
            if (s == null || s.isEmpty()) {
                inputAccount.hideDel()
            } else {
                inputAccount.showDel()
            }
            // Each account edit re-evaluates the button from the current text of all three fields
            // and the checkbox.
            refreshLoginBtn()
        }
    }

    private val passwordWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            isPswExist = if (isPswExist) false else !(s == null || s.isEmpty())
            // Each password edit re-arms or disarms the login button.
            refreshLoginBtn()
        }
    }

    private val verifyWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            isVerifyExist = if (isVerifyExist) false else !(s == null || s.isEmpty())
            // Each captcha edit re-arms or disarms the login button.
            refreshLoginBtn()
        }
    }

    companion object {
        /**
         * Does nothing while the app is in the background, so a forced logout then does not bring
         * up this screen. NEW_TASK together with CLEAR_TASK replaces the whole back stack with the
         * login screen and allows a non-Activity context. A non-null errmsg becomes the extra that
         * init shows.
         */
        fun navigateLogin(context: Context, errmsg: String? = null) {
            if (PhoneUtils.isAppInBackground()) {
                return
            }
            val intent = Intent(context, LoginActivity::class.java)
            intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            if (errmsg != null) {
                intent.putExtra("errmsg", errmsg)
            }
            context.startActivity(intent)
        }
    }


}
