/*
 * Shows an estimated pick-up time as hour and minute, and styles it as overdue once that time has
 * passed. updateTime compares a seconds-based timestamp with the current time. It then sets the
 * left padding, background and label color before writing the formatted time.
 */
package com.evrario.kfc.knight.orderdetail.view

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds.ViewIds
import com.evrario.kfc.knight.util.dpToPx
import com.evrario.kfc.knight.util.TimeUtils2
import com.pelverix.android.common.ui.CommonUiUtil

class EstimateDishesTimeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        initView()
    }

    private fun initView() {
        inflate(context, R.layout.view_estimate_dishes_time, this)
    }

    fun updateTime(initPickTime: String?) {
        // Dividing by 1000 puts now in seconds, the unit pickTime is compared in. For example,
        // pickTime 1000 against currentTime 1005 counts as overdue.
        val currentTime = System.currentTimeMillis() / 1000
        // A null or non-numeric value returns early, leaving the previous styling and time shown.
        val pickTime = initPickTime?.toLongOrNull() ?: return
        if (pickTime < currentTime) {
            // Only the left padding changes; the other three sides keep their current values.
            setPadding(dpToPx(context, 5f), paddingTop, paddingRight, paddingBottom)
            setBackgroundResource(R.drawable.bg_estamite_dishes_time_overed)
            findViewById<TextView>(ViewIds.placeHolderTv).setTextColor(CommonUiUtil.getColor(context, R.color.color_ff4444))
        } else {
            setPadding(0, paddingTop, paddingRight, paddingBottom)
            setBackgroundResource(R.drawable.bg_estamite_dishes_time)
            findViewById<TextView>(ViewIds.placeHolderTv).setTextColor(CommonUiUtil.getColor(context, R.color.color_666666))
        }
        findViewById<TextView>(ViewIds.timeTv).text = TimeUtils2.formatHourMinute(pickTime)
    }
}
