package com.evrario.kfc.knight.mycenter.scancode.code

import android.graphics.Color

/**
 * How [ScannerView] draws its frame, laser and tip, built through [Builder]. Sizes are in dp, the
 * tip text size in sp.
 */
class ScannerOptions private constructor(builder: Builder) {
    /**
     * Values are read from the Builder once, at build; later Builder changes never alter options
     * already built.
     */
    val mediaResId = builder.mediaResId
    val tipText = builder.tipText
    val tipTextSize = builder.tipTextSize
    val tipTextColor = builder.tipTextColor
    val tipTextToFrameMargin = builder.tipTextToFrameMargin
    val tipTextToFrameTop = builder.tipTextToFrameTop
    val scanFullScreen = builder.scanFullScreen
    val frameHide = builder.frameHide
    val frameTopMargin = builder.frameTopMargin
    val frameWidth = builder.frameWidth
    val frameHeight = builder.frameHeight
    val laserLineHeight = builder.laserLineHeight
    val laserStyle = builder.laserStyle
    val laserLineResId = builder.laserLineResId
    val frameCornerInside = builder.frameCornerInside
    val frameCornerColor = builder.frameCornerColor

    enum class LaserStyle {
        COLOR_LINE, RES_LINE, RES_GRID
    }

    /**
     * Each setter returns the builder, so calls chain up to build.
     */
    class Builder {
        internal var mediaResId = 0
        internal var tipText = ""
        /**
         * Default tip text size is 14 sp.
         */
        internal var tipTextSize = 14
        internal var tipTextColor = Color.WHITE
        internal var tipTextToFrameMargin = 0
        internal var tipTextToFrameTop = false
        internal var scanFullScreen = false
        internal var frameHide = false
        internal var frameTopMargin = 0
        internal var frameWidth = 0
        internal var frameHeight = 0
        /**
         * Default laser height is 2 dp.
         */
        internal var laserLineHeight = 2
        internal var laserStyle = LaserStyle.COLOR_LINE
        internal var laserLineResId = 0
        internal var frameCornerInside = false
        internal var frameCornerColor = Color.GREEN

        fun setMediaResId(resId: Int) = apply { mediaResId = resId }
        fun setTipText(text: String) = apply { tipText = text }
        fun setTipTextSize(size: Int) = apply { tipTextSize = size }
        fun setTipTextColor(color: Int) = apply { tipTextColor = color }
        fun setTipTextToFrameMargin(margin: Int) = apply { tipTextToFrameMargin = margin }
        fun setTipTextToFrameTop(top: Boolean) = apply { tipTextToFrameTop = top }
        fun setScanFullScreen(fullScreen: Boolean) = apply { scanFullScreen = fullScreen }
        fun setFrameHide(hide: Boolean) = apply { frameHide = hide }
        fun setFrameTopMargin(margin: Int) = apply { frameTopMargin = margin }
        /**
         * Width and height are always set together.
         */
        fun setFrameSize(width: Int, height: Int) = apply { frameWidth = width; frameHeight = height }
        fun setLaserLineHeight(height: Int) = apply { laserLineHeight = height }
        /**
         * Style and resource id are set in one call, so a style never keeps the resource id of an
         * earlier call.
         */
        fun setLaserStyle(style: LaserStyle, resId: Int) = apply { laserStyle = style; laserLineResId = resId }
        fun setFrameCornerInside(inside: Boolean) = apply { frameCornerInside = inside }
        fun setFrameCornerColor(color: Int) = apply { frameCornerColor = color }
        /**
         * Each call returns a new options object; one Builder can build several.
         */
        fun build() = ScannerOptions(this)
    }
}
