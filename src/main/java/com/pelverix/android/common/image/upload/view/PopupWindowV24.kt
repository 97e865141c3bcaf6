/*
 * A PopupWindow whose constructors all pass straight through to PopupWindow. On API levels above
 * M, showing it as a drop-down stretches it from the anchor to the bottom of the display before it
 * appears.
 */
package com.pelverix.android.common.image.upload.view

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.PopupWindow

/**
 * @Description: 设置PopupWindow 高度为锚点下方到屏幕底部的高度
 */
open class PopupWindowV24 : PopupWindow {
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?) : super(context)
    constructor() : super()

    constructor(view: View?) : super(view)
    constructor(width: Int, height: Int) : super(width, height)
    constructor(contentView: View?, width: Int, height: Int) : super(contentView, width, height)
    constructor(contentView: View?, width: Int, height: Int, focusable: Boolean) : super(
        contentView,
        width,
        height,
        focusable
    )

    override fun showAsDropDown(anchor: View) {
        //android 7.0
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            val rect = Rect()
            anchor.getGlobalVisibleRect(rect)
            val res = anchor.resources
            // The height is the display height minus the bottom edge of the anchor's global
            // visible rectangle; for example, a 1920-pixel display with the anchor ending at 400
            // gives a 1520-pixel popup.
            val h: Int = res.displayMetrics.heightPixels - rect.bottom
            height = h
        }
        super.showAsDropDown(anchor)
    }
}
