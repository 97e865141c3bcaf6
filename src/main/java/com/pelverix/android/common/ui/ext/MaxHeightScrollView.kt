/*
 * A ScrollView whose height is capped at 230 dp. The parent's height spec is replaced by an
 * AT_MOST spec of that size.
 */
package com.pelverix.android.common.ui.ext

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

class MaxHeightScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ScrollView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxHeight: Int = dp2px(context, 230F)
        // AT_MOST lets shorter content shrink the view. At density 2.0 the cap is 460 px, so
        // content of 300 px measures 300.
        val heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, heightSpec)
    }

}
