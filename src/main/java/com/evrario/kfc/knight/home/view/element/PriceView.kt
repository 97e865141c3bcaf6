/*
 * Draws a price line with big-order and split-order markers from a PriceModel. update colors the
 * price text and hides it when empty, toggles the big-order icon, then either shows the suborder
 * count with one of two mutually exclusive labels (child index or mother) or hides every
 * split-order view.
 */
package com.evrario.kfc.knight.home.view.element

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds
import com.evrario.kfc.knight.extensions.hidden

class PriceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {
    init {
        inflate(context, R.layout.view_price, this)
    }

    fun update(priceModel: PriceModel) {
        (findViewById<TextView>(ResourceIds.Id.tvPriceInPriceView)).run {
            text = priceModel.price
            // Price text that contains this fixed phrase gets the first color; any other text,
            // empty included, gets the second.
            if (priceModel.price.contains("需收现金")) {
                setTextColor(resources.getColor(R.color.color_2F74D6))
            } else {
                setTextColor(resources.getColor(R.color.color_666666))
            }
            // Empty price text hides the view after its color has already been set.
            hidden = TextUtils.isEmpty(priceModel.price)
        }
        (findViewById<ImageView>(ResourceIds.Id.iconBigOrderInPriceView)).hidden = !priceModel.isBigOrder
        // When isBigOrder is false the split-order views are hidden too, so a recycled view
        // keeps none of their earlier state.
        run {
            // Split markers need both a big order and more than one suborder, so a count of 1 or
            // less goes to the else branch even when isBigOrder is true.
            if (priceModel.isBigOrder && priceModel.suborderNum > 1) {
                findViewById<TextView>(ResourceIds.Id.orderTotalTvInPriceView).visibility = VISIBLE
                findViewById<TextView>(ResourceIds.Id.orderTotalTvInPriceView).text = priceModel.suborderNum.toString()
                findViewById<TextView>(ResourceIds.Id.isChildItemTvInPriceView).hidden = priceModel.isChildOrder == 0
                // The divider and line images copy the hidden flags of the labels just set, so the
                // child and mother labels are never both shown. Example: isChildOrder 2 shows the
                // child label "2" with the divider, while isChildOrder 0 shows the mother label
                // with the line.
                findViewById<ImageView>(ResourceIds.Id.bigOrderDivideIvInPriceView).hidden = findViewById<TextView>(ResourceIds.Id.isChildItemTvInPriceView).hidden
                findViewById<TextView>(ResourceIds.Id.isMotherTvInPriceView).hidden = !findViewById<TextView>(ResourceIds.Id.isChildItemTvInPriceView).hidden
                findViewById<ImageView>(ResourceIds.Id.bigOrderlineIvInPriceView).hidden = findViewById<TextView>(ResourceIds.Id.isMotherTvInPriceView).hidden
                if (!findViewById<TextView>(ResourceIds.Id.isChildItemTvInPriceView).hidden) {
                    findViewById<TextView>(ResourceIds.Id.isChildItemTvInPriceView).text = priceModel.isChildOrder.toString()
                }
            } else {
                listOf<View>(findViewById(ResourceIds.Id.isMotherTvInPriceView), findViewById(ResourceIds.Id.bigOrderlineIvInPriceView),
                        findViewById(ResourceIds.Id.isChildItemTvInPriceView),
                        findViewById(ResourceIds.Id.bigOrderDivideIvInPriceView),
                        findViewById(ResourceIds.Id.orderTotalTvInPriceView)).forEach {
                    it.hidden = true
                }
            }
        }
    }

    data class PriceModel(val isBigOrder: Boolean, val price: String, val suborderNum: Int, val isChildOrder: Int)
}
