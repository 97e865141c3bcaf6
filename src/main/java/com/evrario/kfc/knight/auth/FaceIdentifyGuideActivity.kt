/*
 * Shows the guide screen that comes before a face liveness check, and routes the check's result
 * afterwards. `onCreate` takes an `AuthParamsModel` from the intent, or builds one from the
 * current rider id, and picks one of two modes. The mode depends on whether `idCredit` is empty.
 * The privacy-agreement checkbox gates the start button. Starting runs `FaceLivenessExpActivity`,
 * whose Boolean result goes to the static `callback` if one was registered. Otherwise the result
 * opens `FaceIdentifyResultActivity` and records an auth timestamp in shared preferences.
 */
package com.evrario.kfc.knight.auth

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.evrario.kfc.knight.KFCKnightApplication
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds
import com.evrario.kfc.knight.auth.model.AuthParamsModel
import com.evrario.kfc.knight.base.BaseTitleActivityDelegate
import com.evrario.kfc.knight.base.KnightBaseActivity
import com.evrario.kfc.knight.managers.RiderManager
import com.evrario.kfc.knight.net.NetworkAPIs
import com.evrario.kfc.knight.web.WebAgreementActivity
import com.pelverix.android.common.ui.toast.ToastHelper
import com.pelverix.android.common.wrapper.kotlin.utils.SharedPreferencesUtils

class FaceIdentifyGuideActivity : KnightBaseActivity<BaseTitleActivityDelegate>() {
    companion object {
        /**
         * Held in the companion, so it outlives this activity instance. Every `startActivity` call
         * overwrites it, so a launch without `resultCallback` sets it back to null and drops any
         * earlier caller's callback.
         */
        private var callback: ((Boolean) -> Unit)? = null
        fun startActivity(activity: Activity, model: AuthParamsModel? = null, resultCallback: ((Boolean) -> Unit)? = null) {
            activity.startActivity(Intent(activity, FaceIdentifyGuideActivity::class.java).apply {
                model?.let { putExtra("authParamsModel", it) }
            })
            callback = resultCallback

        }
    }

    private lateinit var authParamsModel: AuthParamsModel
    private var isOnDutyMode = false

    override fun createActivityDelegate() = BaseTitleActivityDelegate(this, R.layout.activity_auth_face_guide).apply {
        setTransparentTitle(false)
        setShowTitleBar(true)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Callers that pass no model get one built from the logged-in rider's id, or from an empty
        // string when no rider info is loaded.
        authParamsModel = if (intent.hasExtra("authParamsModel")) {
            intent.getSerializableExtra("authParamsModel") as AuthParamsModel
        } else {
            AuthParamsModel(RiderManager.getInstance().riderInfo?.rider_id ?: "")
        }
        // An empty or null `idCredit` selects on-duty mode, which changes the header text and the
        // title ("上岗校验" rather than "实名认证"). With an ID number present, the screen is titled for
        // real-name authentication instead.
        isOnDutyMode = authParamsModel.idCredit.isNullOrEmpty()
        initView()
    }

    private fun initView() {
        findViewById<TextView>(ResourceIds.Id.firstTitleTv).text = getString(if (isOnDutyMode) R.string.face_identify else R.string.second_face_identify)
        mDelegate.setTitle(if (isOnDutyMode) "上岗校验" else "实名认证")
        val tips = getString(R.string.auth_agreement_tips)
        val spannable = SpannableString(tips)
        // Only the last six characters of the tips string become a link to the privacy agreement
        // page. For a 20-character string the span covers indices 14 to 20. The string must have
        // at least six characters, or the start index goes negative and `setSpan` throws.
        spannable.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#1737f0")
                ds.isUnderlineText = true
            }

            override fun onClick(widget: View) {
                WebAgreementActivity.startActivity(this@FaceIdentifyGuideActivity, NetworkAPIs.BASE_HTTP_URL + "/static/rider-rank-h5/index.html#/agreement?type=privacy", "隐私协议")
            }
        }, tips.length - 6, tips.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<CheckBox>(ResourceIds.Id.cb_agreement).text = spannable
        // Without `LinkMovementMethod`, taps on the clickable span would not reach its `onClick`.
        findViewById<CheckBox>(ResourceIds.Id.cb_agreement).movementMethod = LinkMovementMethod.getInstance()
        // The start button's enabled state follows the agreement checkbox on every change.
        findViewById<CheckBox>(ResourceIds.Id.cb_agreement).setOnCheckedChangeListener { _, isChecked ->
            findViewById<TextView>(ResourceIds.Id.startTv).isEnabled = isChecked
        }
        findViewById<TextView>(ResourceIds.Id.startTv).setOnClickListener {
            // The face SDK is initialised at application level. If that failed, the user gets a
            // toast and the liveness screen is never opened.
            if (!KFCKnightApplication.getInstance().initFaceSuccess) {
                ToastHelper.getInstance().showToast("人脸识别初始化失败")
                return@setOnClickListener
            }
            //启动人脸识别
            startFaceRec()
        }
    }

    private fun startFaceRec() {
        FaceLivenessExpActivity.startActivity(this, authParamsModel) {
            // With a registered caller callback, this screen closes first and the result goes back
            // to the caller. No result screen is shown and no timestamp is written.
            if (callback != null) {
                finish()
                callback?.invoke(it)
            } else {
                FaceIdentifyResultActivity.startActivity(this, it)
                // The time of the attempt is stored per rider under the key "authTime_" plus the
                // rider id, in the "KFC_KNIGHT" preferences, whether the check succeeded or not.
                // This guide screen stays open beneath the result screen.
                SharedPreferencesUtils(this@FaceIdentifyGuideActivity, "KFC_KNIGHT").putLong("authTime_${RiderManager.getInstance().riderInfo?.rider_id ?: ""}", System.currentTimeMillis())
            }
        }
    }
}
