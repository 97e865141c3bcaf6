/*
 * A tab label that sets its title and marks the title and indicator as selected or not together.
 * This lets selector resources in item_enterprise_tab switch both as one.
 */
package com.evrario.kfc.knight.orderdetail.view

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds.ViewIds

class EnterpriseTabItemView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attributeSet, defStyleAttr) {
    init {
        inflate(context, R.layout.item_enterprise_tab, this)
    }

    fun updateTitle(title: String) {
        findViewById<TextView>(ViewIds.tabTitleTv).text = title
    }

    fun chooseItem(isChecked: Boolean) {
        findViewById<TextView>(ViewIds.tabTitleTv).isSelected = isChecked
        // Both views take the same flag, so title and indicator never show different states.
        findViewById<View>(ViewIds.indicator).isSelected = isChecked
    }
}
