/*
 * A bold TextView that runs any non-empty text through MaskUtils.maskPhone and colours the last
 * four characters of the masked result with the red_d62f35 colour.
 */
package com.evrario.kfc.knight.home.view

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.util.MaskUtils

class PhoneTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null)
    : TextView(context, attrs) {
    init {
        this.typeface = Typeface.DEFAULT_BOLD
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        if (text != null && text.isNotEmpty()) {
            val phone = MaskUtils.maskPhone(text.toString())
            // A masked result under four characters is shown plain, since the span needs four
            // characters to cover; null or empty text skips masking and is passed straight
            // through.
            if (phone.length < 4)
                super.setText(phone, type)
            else {
                // highlight the last four digits
                val spanPhone = SpannableString(phone)
                spanPhone.setSpan(ForegroundColorSpan(resources.getColor(R.color.red_d62f35)),
                        spanPhone.length - 4, spanPhone.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                super.setText(spanPhone, type)
            }
        } else
            super.setText(text, type)
    }

}
