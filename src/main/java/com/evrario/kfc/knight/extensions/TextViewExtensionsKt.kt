/*
 * Shows the promised delivery time, with only the formatted time in red after the fixed label.
 */
package com.evrario.kfc.knight.extensions

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.util.TimeUtils2

fun TextView.updateExpectTime(expectTime: String) {
    // The input is seconds and non-numeric input becomes 0, so "90" gives 90000 ms.
    val time = (expectTime.toLongOrNull() ?: 0) * 1000
    val descTimePrefix = "承诺送达时间："
    val descTimeValue = TimeUtils2.instance.formatHourMinute(time)
    val builder = SpannableString(descTimePrefix + descTimeValue)
    // The span starts at the label's length, so the color covers only the time.
    builder.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.red_d62f35)),
            descTimePrefix.length,
            builder.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
    )
    text = builder
}
