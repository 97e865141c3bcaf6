/*
 * A list row for the help center: it inflates item_help_center_list into itself on construction,
 * and updateViews sets the title text, showing a single space when the title is null.
 */
package com.evrario.kfc.knight.mycenter.helpcenter

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds

class HelpCenterItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    :ConstraintLayout(context, attrs, defStyleAttr){

    init {
        View.inflate(context, R.layout.item_help_center_list, this)
    }

    fun updateViews(title: String?){
        findViewById<TextView>(ResourceIds.ViewIds.titleTv).text = title ?: " "
    }
}
