/*
 * A compound login row inflated from view_login_input. Its title, description, input field, delete
 * icon, error label, password toggle and captcha view are public fields, so screens can configure
 * them directly. Helper methods show or hide the optional parts. showPswIcon puts the field into
 * masked mode and wires the eye icon to switch between masked and plain text, with the current
 * state kept in showInput. Clicks on the delete icon are forwarded to whatever listener was set
 * last through setDeleteClickListener.
 */
package com.evrario.kfc.knight.login.view

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evrario.kfc.knight.R

class LoginInputView : LinearLayout {
    constructor(context: Context) : this(context, null)
    /**
     * Both constructors end up here, so init inflates and binds the layout either way.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    lateinit var etInput: EditText
    lateinit var tvTitle: TextView
    lateinit var tvDesc: TextView
    lateinit var ivDel: ImageView
    lateinit var errorTv: TextView
    lateinit var viewCaptchaImageView: CaptchaImageView
    private var onDelClickListener: View.OnClickListener? = null

    lateinit var iconShowInput: ImageView

    private fun init() {
        View.inflate(context, R.layout.view_login_input, this)
        tvTitle = findViewById(R.id.tvTitle)
        tvDesc = findViewById(R.id.tvDesc)
        etInput = findViewById(R.id.etInput)
        ivDel = findViewById(R.id.ivDel)
        errorTv = findViewById(R.id.errorTv)
        // The listener field is read at click time, so it can be set or replaced after inflation;
        // while it is null, clicks do nothing.
        ivDel.setOnClickListener { v -> onDelClickListener?.onClick(v) }

        iconShowInput = findViewById(R.id.iconShowPwd)
        viewCaptchaImageView = findViewById(R.id.viewCaptcha)
    }

    /**
     * The captcha is made visible and its first request starts at once.
     */
    fun showCaptcha() {
        viewCaptchaImageView.visibility = View.VISIBLE
        viewCaptchaImageView.startReqCaptcha()
    }

    /**
     * True means the password is currently shown as plain text.
     */
    var showInput = false

    fun showPswIcon() {
        iconShowInput.visibility = View.VISIBLE
        iconShowInput.setImageResource(R.drawable.icon_input_invisible_xxhdpi)
        // The password variation is combined with the text class so the field masks its input.
        etInput.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD.or(InputType.TYPE_CLASS_TEXT)
        iconShowInput.setOnClickListener {
            // Each tap flips the state and swaps both the icon and the input type to match.
            showInput = if (!showInput) {
                iconShowInput.setImageResource(R.drawable.icon_input_visible_xxhdpoi)
                etInput.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                true
            } else {
                iconShowInput.setImageResource(R.drawable.icon_input_invisible_xxhdpi)
                etInput.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD.or(InputType.TYPE_CLASS_TEXT)
                false
            }
        }
    }

    fun showDel() {
        ivDel.visibility = View.VISIBLE
    }

    fun hideDel() {
        ivDel.visibility = View.GONE
    }

    /**
     * A null text only shows the label and keeps whatever text it already had.
     */
    fun showDesc(text: String? = null) {
        tvDesc.visibility = View.VISIBLE
        text?.let {
            tvDesc.text = it
        }
    }

    fun hideDesc() {
        tvDesc.visibility = View.GONE
    }

    fun setDeleteClickListener(onClickListener: View.OnClickListener) {
        onDelClickListener = onClickListener
    }

    fun showErrorView(errorText: String) {
        errorTv.text = errorText
        errorTv.visibility = View.VISIBLE
    }

    fun hideErrorView() {
        errorTv.visibility = View.GONE
    }
}
