package com.evrario.kfc.knight.extensions

import android.view.View

// Ignores clicks that arrive within `period` milliseconds of the last accepted one
internal class OnClickListenerWrapper(
        private val period: Long,
        private val onClickAction: (View) -> Unit
) : View.OnClickListener {

    private var lastClickTime: Long = 0

    override fun onClick(view: View) {
        // lastClickTime starts at 0, so the first click always passes; only accepted clicks reset
        // the window.
        if (System.currentTimeMillis() - lastClickTime < period) {
            return
        }
        lastClickTime = System.currentTimeMillis()
        onClickAction.invoke(view)
    }
}
