package com.evrario.kfc.knight.util

import android.content.DialogInterface

/**
 * Shared dialog button listener that just dismisses the dialog, whichever button was pressed.
 */
internal object DismissClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
