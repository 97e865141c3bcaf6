/*
 * Adds a GONE-based hidden flag to views and a click setter that drops repeated taps.
 */
package com.evrario.kfc.knight.extensions

import android.view.View

var View.hidden: Boolean
    get() = visibility == View.GONE
    set(value) {
        visibility = if (value) View.GONE else View.VISIBLE
    }

fun View.setOnClickListenerEx(period: Long = 1000, l: (View) -> Unit) {
    setOnClickListener(OnClickListenerWrapper(period, l))
}
