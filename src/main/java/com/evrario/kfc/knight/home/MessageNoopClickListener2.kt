package com.evrario.kfc.knight.home

import android.view.View

/**
 * Like the other no-op listener, it takes the click and does nothing.
 */
internal object MessageNoopClickListener2 : View.OnClickListener {
    override fun onClick(v: View) {
    }
}
