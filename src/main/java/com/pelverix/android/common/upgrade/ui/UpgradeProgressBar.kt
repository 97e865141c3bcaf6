/*
 * Draws a horizontal progress bar as a rounded background track with a rounded filled segment
 * whose width follows a progress value from 0 to 100. Colors, corner radius and starting progress
 * come from XML attributes in init, or from the companion defaults otherwise. The setters change
 * these values at runtime and call invalidate so that onDraw repaints. onDraw clips the canvas to
 * the rounded bounds, fills it with the background color, then draws the progress segment on top.
 */
package com.pelverix.android.common.upgrade.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.support.annotation.IntegerRes
import android.util.AttributeSet
import android.view.View

import com.pelverix.android.common.upgrade.R

class UpgradeProgressBar @JvmOverloads constructor(context:Context, attrs:AttributeSet? = null, defStyleAttr:Int = 0):View(context, attrs, defStyleAttr){
    companion object{
        val DefaultProgress = 0
        @SuppressLint("ResourceType")
        @IntegerRes
        val DefaultProgressColor = R.color.lib_upgrade_color_theme
        @SuppressLint("ResourceType")
        @IntegerRes
        val DefaultProgressBackgroundColor = R.color.lib_upgrade_color_progress_background
        /**
         * This default is used as 5 pixels in onDraw and is not converted from dp; a radius given
         * in XML comes from getDimension, which already returns pixels.
         */
        val DefaultProgressRadiusDP = 5f
        val MaxProgress = 100
    }

    @SuppressLint("ResourceType")
    @IntegerRes
    private var progressColorRes = DefaultProgressColor

    @SuppressLint("ResourceType")
    @IntegerRes
    private var progressBackgroundColorRes = DefaultProgressBackgroundColor

    private var progressRadiusDP = DefaultProgressRadiusDP

    private var progress = DefaultProgress

    internal fun setProgressColorRes(@IntegerRes progressColorRes:Int){
        this.progressColorRes = progressColorRes
        invalidate()
    }

    internal fun setProgressBackgroundColorRes(@IntegerRes progressBackgroundColorRes:Int){
        this.progressBackgroundColorRes = progressBackgroundColorRes
        invalidate()
    }

    fun setProgress(progress:Int){
        // Values above 100 are capped at 100, while negative values are stored unchanged.
        if (this.progress == progress) return
        if (progress < MaxProgress)
            this.progress = progress
        else
            this.progress = MaxProgress
        invalidate()
    }

    init{
        if (attrs != null){
            // Attributes missing from the XML fall back to the companion defaults, and the
            // TypedArray is recycled once every value has been read.
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.UpgradeProgressBar, defStyleAttr, defStyleAttr)
            progressColorRes = typedArray.getResourceId(R.styleable.UpgradeProgressBar_lib_upgrade_progress_color, DefaultProgressColor)
            progressBackgroundColorRes = typedArray.getResourceId(R.styleable.UpgradeProgressBar_lib_upgrade_progress_background_color, DefaultProgressBackgroundColor)
            progressRadiusDP = typedArray.getDimension(R.styleable.UpgradeProgressBar_lib_upgrade_progress_radius, DefaultProgressRadiusDP)
            progress = typedArray.getInt(R.styleable.UpgradeProgressBar_lib_upgrade_progress, DefaultProgress)
            typedArray.recycle()
        }
    }

    @SuppressLint("DrawAllocation", "ResourceType")
    override fun onDraw(canvas:Canvas){
        super.onDraw(canvas)
        val measuredWidth = width
        val measuredHeight = height
        // The math is integer, so a width of 300 at progress 40 gives 120. The filled part is
        // never narrower than two radii, so at progress 0 with the default radius a 10-pixel
        // rounded cap still shows.
        val progressWidth = if (width * progress / MaxProgress < progressRadiusDP * 2f)
            (progressRadiusDP * 2f).toInt()
        else
            width * progress / MaxProgress
        val progressRadius = progressRadiusDP

        val backgroundRectF = RectF(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat())
        val clipRoundPath = Path().apply{
            addRoundRect(backgroundRectF, progressRadiusDP, progressRadiusDP, Path.Direction.CCW)
        }
        // Clipping to the rounded outline is what gives the plain rectangle drawn next its rounded
        // corners.
        canvas?.clipPath(clipRoundPath)

        val mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply{
            // The stored values are color resource ids, and they are resolved to actual colors on
            // every draw.
            color = resources.getColor(progressBackgroundColorRes)
        }
        val rectBackground = Rect(0, 0, measuredWidth, measuredHeight)
        canvas?.drawRect(rectBackground, mPaint)

        mPaint.color = resources.getColor(progressColorRes)
        val progressRectF = RectF(0f, 0f, progressWidth.toFloat(), measuredHeight.toFloat())
        val path = Path().apply{
            addRoundRect(progressRectF, progressRadius, progressRadius, Path.Direction.CCW)
        }
        canvas?.drawPath(path, mPaint)
    }
}
