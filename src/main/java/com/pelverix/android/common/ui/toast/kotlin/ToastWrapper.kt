/*
 * Builds a centered toast from a custom layout with an optional leading icon and one line of text,
 * and hands the duration and display to mToastImpl. All view setup happens once in the
 * constructor, so show can only change the duration, while the icon and text stay fixed for each
 * instance.
 */
package com.pelverix.android.common.ui.toast.kotlin

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

/**
 * Description: 带图标的Toast
 *
 * @param context
 * @param iconRes Toast前面的图标resId，0为没有图标
 * @param content Toast的内容
 */
class ToastWrapper(val context: Context, val iconRes: Int = 0, val content: String = "") {
    /*Toast的实现类*/
    private var mToastImpl = ToastImpl(context)
    /*前面的图标*/
    private var mIvIcon: ImageView
    /*Toast的内容*/
    private var mTvContext: TextView

    init {
        /*用自定义布局作为Toast的View*/
        val view = LayoutInflater.from(context).inflate(R.layout.lib_ui_view_toast_success, null)
        mToastImpl.setView(view)
        mToastImpl.setGravity(Gravity.CENTER, 0, 0)

        mIvIcon = view.findViewById(R.id.iv_icon) as ImageView
        mTvContext = view.findViewById(R.id.tv_content) as TextView
        /*设置Toast的图标*/
        if (iconRes != 0) {
            mIvIcon.setImageResource(iconRes)
        } else {
            // GONE rather than INVISIBLE, so a missing icon takes no space in the layout.
            mIvIcon.visibility = View.GONE
        }
        /*设置Toast的内容*/
        if (content.length > 0) {
            // Empty content leaves whatever text the layout itself defines.
            mTvContext.text = content
        }
    }

    /**
     * 显示Toast
     *
     * @param duration
     */
    fun show(duration: Int) {
        mToastImpl.setDuration(duration)
        mToastImpl.show()
    }
}
