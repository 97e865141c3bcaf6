/*
 * Tiles the given text as a faint, rotated watermark over the drawable's bounds. Each draw
 * configures the shared paint, rotates the canvas by angle degrees and writes the text in
 * staggered rows that start at negative x, so rotated rows still reach the visible edges.
 */
package com.evrario.kfc.knight.watermarker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import com.evrario.kfc.knight.util.PhoneUtils
import kotlin.math.max

/**
 * 文件摘要：水印绘制Drawable
 */
class WaterMarkerDrawable(
    val context: Context,
    val text: String,
    private val angle: Float = 330f,
    private val fontSize: Float = 12f
) : Drawable() {
    /**
     * Reused across draws; color, anti-aliasing and text size are set again on every call.
     */
    private val paint = Paint()

    override fun draw(canvas: Canvas) {
        canvas?.run {
            // Extends the covered area by 100dp so rotated rows still cover the corners.
            val w = bounds.right + PhoneUtils.dpToPx(context, 100F)
            val h = bounds.bottom + PhoneUtils.dpToPx(context, 100F)
            drawColor(Color.parseColor("#00000000"))
            paint.color = Color.parseColor("#19000000")
            paint.isAntiAlias = true
            paint.textSize = PhoneUtils.dpToPx(context, fontSize).toFloat()
            save()
            rotate(angle)
            val textWidth = paint.measureText(text)
            // For h=1800 rows fall at 100, 260, 420, and so on.
            val lineStep = h / 18
            var pos = lineStep
            var curLines = 0
            while (pos <= h) {
                // odd lines are shifted by one text width
                var x = -w + curLines % 2 * textWidth
                while (x < w) {
                    drawText(text, x, pos.toFloat(), paint)
                    // With textWidth 80, the next copy starts 230 px later, so the gap is never
                    // under 150.
                    x += (textWidth + max(textWidth, 150f))
                }
                pos += (lineStep + 60)
                curLines++
            }
            restore()
        }
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun getOpacity(): Int {
        return PixelFormat.UNKNOWN
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

}
