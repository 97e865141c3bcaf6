package com.pelverix.android.common.ui.toast.kotlin

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast

/**
 * Toast的实现类：时长以毫秒计，到时即取消
 */
class ToastImpl(context: Context) {
    private val mToast = Toast(context.applicationContext)
    private val mHandler = Handler(Looper.getMainLooper())
    private var mDuration = 0

    fun setView(view: View) {
        mToast.view = view
    }

    fun setGravity(gravity: Int, xOffset: Int, yOffset: Int) {
        mToast.setGravity(gravity, xOffset, yOffset)
    }

    /**
     * @param duration 显示时长，毫秒
     */
    fun setDuration(duration: Int) {
        mDuration = duration
    }

    fun show() {
        // Anything over 2000ms asks for LENGTH_LONG. The delayed cancel below then cuts it to the
        // exact time. At 3000, LONG is shown and cancelled after 3000ms.
        mToast.duration = if (mDuration > 2000) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        mToast.show()
        // Zero or negative skips the early cancel and keeps the system length.
        if (mDuration > 0) {
            mHandler.postDelayed({ mToast.cancel() }, mDuration.toLong())
        }
    }
}
