/*
 * Draws an image clipped to a rounded rectangle and, while it is marked selected, outlines it with
 * an 8-pixel stroke in the theme colour. setRadius and showSelect change state and invalidate the
 * view, and onDraw rebuilds the clip on every pass from the current size.
 */
package com.pelverix.android.common.image.upload.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import android.widget.ImageView

class SmallPicView(context: Context, private val themeColor: Int) : ImageView(context) {
    var mIsSelect: Boolean = false
    var tobeRemove = false

    val p: Float = 12f
    /**
     * Holds eight values, an x and a y radius for each corner in the order top-left, top-right,
     * bottom-right, bottom-left, as Path.addRoundRect reads them; all start at 12.
     */
    val radiusArray = floatArrayOf(
        p,
        p,
        p,
        p,
        p,
        p,
        p,
        p
    )

    val path = Path()
    val rectF = RectF()

    val paint = Paint()


    fun setRadius(topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float) {
        radiusArray[0] = topLeft;
        radiusArray[1] = topLeft;
        radiusArray[2] = topRight;
        radiusArray[3] = topRight;
        radiusArray[4] = bottomRight;
        radiusArray[5] = bottomRight;
        radiusArray[6] = bottomLeft;
        radiusArray[7] = bottomLeft;
        this.invalidate()
    }


    init {
        // Gives every instance its own generated id.
        id = View.generateViewId()
    }


    fun showSelect(select: Boolean) {
        mIsSelect = select
        invalidate()
    }

    val selected: Boolean get() {
        return mIsSelect
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.TRANSPARENT)
        canvas.save()

        rectF.set(0f, 0f, width.toFloat(), height.toFloat())
        // The path is reset on every draw, so it holds one rounded rect with the current
        // size.
        path.reset()
        path.addRoundRect(rectF, radiusArray, Path.Direction.CW)
        canvas.clipPath(path)
        canvas.save()

        super.onDraw(canvas)
        if (mIsSelect) {
            paint.color =  themeColor
            paint.isAntiAlias = true
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 8f
            rectF.set(0f, 0f, width.toFloat(), height.toFloat());
            // The border always uses radius p, which is 12, so after setRadius changes the corners
            // the outline keeps its own curve. The stroke is centred on the view's edge, and the
            // clip hides its outer half.
            canvas.drawRoundRect(rectF, p, p, paint);
            canvas.save()
        } else {
            canvas.restore()
        }

    }

    override fun setOnLongClickListener(listener: OnLongClickListener?) {
        super.setOnLongClickListener(listener)
    }
}
