/*
 * View click handler that asks the owner's activity to show its message dialog.
 */
package com.evrario.kfc.knight.home

import android.view.View

internal class MessageChangeClickListener(private val owner: HomeActivityMessageChangeListener) : View.OnClickListener {
    override fun onClick(v: View) {
        owner.activity.showMessageDialog()
    }
}
