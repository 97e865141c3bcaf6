/*
 * A count badge that inflates view_order_count into itself once at construction; update then
 * writes the count text and picks an up or down arrow icon.
 */
package com.evrario.kfc.knight.home.view.card

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds.ViewIds

class OrderCountView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) :
        LinearLayout(context, attrs, defStyleAttr) {
    init {
        View.inflate(context, R.layout.view_order_count, this)
    }

    /**
     * Looks up both children on every call, so it depends on init having inflated the layout; isUp
     * true shows icon_arrow_up, false shows icon_arrow_down.
     */
    fun update(text: String, isUp: Boolean) {
        findViewById<TextView>(ViewIds.tvCountInOrderCount).text = text
        findViewById<ImageView>(ViewIds.ivArrowInOrderCount).setImageResource(if (isUp) R.drawable.icon_arrow_up else R.drawable.icon_arrow_down)
    }

}
