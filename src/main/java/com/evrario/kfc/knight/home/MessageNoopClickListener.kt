/*
 * View click handler whose onClick does nothing when the view is tapped.
 */
package com.evrario.kfc.knight.home

import android.view.View

internal object MessageNoopClickListener : View.OnClickListener {
    override fun onClick(v: View) {
    }
}
