/*
 * Dialog button handler that only dismisses the dialog it was clicked in.
 */
package com.evrario.kfc.knight.home

import android.content.DialogInterface

internal object CheckRootDismissListener : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
