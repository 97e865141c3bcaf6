/*
 * Shows a picture captcha fetched through SfPass.reqPicCaptcha and keeps the token that comes with
 * it. Tapping the view requests a new picture. While a request is loading, a text label replaces
 * the image. On success the bitmap is shown and captchaToken is updated. On failure the label
 * shows a failure message and the token is cleared.
 */
package com.evrario.kfc.knight.login.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.pelverix.android.pass.restfull.core.SfPass
import com.pelverix.android.pass.restfull.core.captchapic.CaptchaPicCallback

/**
 * The view is its own click listener, so a tap anywhere on it triggers a reload.
 */
class CaptchaImageView : FrameLayout, View.OnClickListener {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context) : this(context, null)

    private lateinit var rootView: ViewGroup
    private lateinit var mTvCaptcha: TextView
    private lateinit var mIvCaptcha: ImageView

    /**
     * The value is empty before any request and null after a failed load; otherwise it holds the
     * token from the last successful load. Only this class can set it.
     */
    var captchaToken: String? = ""
        private set

    private fun init() {
        rootView = View.inflate(context, R.layout.view_captcha_image, this) as ViewGroup
        mIvCaptcha = rootView.findViewById<ImageView>(R.id.iv_captcha)
        mTvCaptcha = rootView.findViewById<TextView>(R.id.tv_captcha)
        this.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        startReqCaptcha()
    }

    fun startReqCaptcha() {
        // The whole view is made visible here, so callers can start a request on a hidden captcha.
        visibility = View.VISIBLE
        mIvCaptcha.visibility = View.GONE
        mTvCaptcha.visibility = View.VISIBLE
        mTvCaptcha.text = "加载中..."
        SfPass.reqPicCaptcha(object : CaptchaPicCallback() {
            override fun onPicLoad(bitmap: Bitmap?, captchaToken: String?) {
                this@CaptchaImageView.mIvCaptcha.setImageBitmap(bitmap)
                mIvCaptcha.visibility = View.VISIBLE
                mTvCaptcha.visibility = View.GONE
                this@CaptchaImageView.captchaToken = captchaToken
            }

            // The image is left as startReqCaptcha set it (GONE), so after a failure only the
            // label is shown, and tapping it retries.
            override fun onLoadFail(code: Int, msg: String?) {
                mTvCaptcha.visibility = View.VISIBLE
                mTvCaptcha.text = "加载失败"
                this@CaptchaImageView.captchaToken = null
            }
        })

    }
}
