/*
 * Solid-color ShapeDrawable with four equally rounded corners, used for dialog backgrounds.
 */
package com.pelverix.android.common.upgrade.ui.dialog

import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape

class RoundDrawable(radius: Float, color: Int) : ShapeDrawable() {
    init {
        // RoundRectShape takes eight values, an x and y radius for each corner.
        val round = floatArrayOf(
            radius,
            radius,
            radius,
            radius,
            radius,
            radius,
            radius,
            radius
        )
        // Passing null for the inset gives a filled shape with no inner cutout.
        shape = RoundRectShape(round, null, null)
        paint.color = color
    }
}
