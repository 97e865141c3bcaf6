/*
 * Shows a three-part time label inflated from a layout: update gives all three text views one
 * color, then sets the text of the left and number views and leaves the right view's text as the
 * layout has it.
 */
package com.evrario.kfc.knight.home.view.element

import android.content.Context
import android.support.annotation.ColorRes
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds

class LeftTimeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {
    init {
        inflate(context, R.layout.view_left_time, this)
    }

    fun update(model: LeftModel) {
        // model.color is a color resource id, not a color value, so it is looked up through
        // resources on every update.
        listOf<TextView>(findViewById(ResourceIds.Id.tvLeftInLeftTimeView), findViewById(ResourceIds.Id.tvNumInLeftTimeView), findViewById(ResourceIds.Id.tvRightInLeftTimeView))
                .forEach { it.setTextColor(resources.getColor(model.color)) }
        (findViewById<TextView>(ResourceIds.Id.tvLeftInLeftTimeView)).text = model.leftText
        (findViewById<TextView>(ResourceIds.Id.tvNumInLeftTimeView)).text = model.numText
    }

    data class LeftModel(val leftText: String, val numText: String, @ColorRes val color: Int)
}
