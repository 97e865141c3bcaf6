/*
 * Converts dp values to whole pixels using the screen density.
 */
package com.evrario.kfc.knight.widget.pickerview.assist

import android.content.Context

/**
 * Adding 0.5 before truncating rounds to nearest: 1.3dp at density 2 gives 3.1, so 3 px.
 */
internal fun dp2px(context: Context, dp: Float): Int {
    return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
