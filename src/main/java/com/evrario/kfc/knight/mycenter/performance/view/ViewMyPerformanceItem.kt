/*
 * A compound LinearLayout row that inflates its own layout and fills its type and unit labels from
 * the first two entries of its styled XML attributes.
 */
package com.evrario.kfc.knight.mycenter.performance.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds

class ViewMyPerformanceItem : LinearLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Inflation must run before the lookups below, or findViewById finds no labels and both
        // texts are silently skipped.
        init()
        val typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.ViewMyPerformanceItem)

        findViewById<TextView>(ResourceIds.ViewIds.tvType)?.text = typedArray.getString(0)

        findViewById<TextView>(ResourceIds.ViewIds.tvUnit)?.text = typedArray.getString(1)

        typedArray.recycle()

    }

    private fun init() {
        View.inflate(context, R.layout.view_my_performance_item, this)
    }

}
