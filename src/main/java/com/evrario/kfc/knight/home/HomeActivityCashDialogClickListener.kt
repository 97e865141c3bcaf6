/*
 * Click listener object whose onClick does nothing for any view.
 */
package com.evrario.kfc.knight.home

import android.view.View

internal object HomeActivityCashDialogClickListener : View.OnClickListener {

    override fun onClick(view: View?) {
    }
}
