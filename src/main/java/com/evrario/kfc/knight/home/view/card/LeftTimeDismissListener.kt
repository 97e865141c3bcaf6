/*
 * A shared dialog button listener that only dismisses the dialog, whichever button fired it.
 */
package com.evrario.kfc.knight.home.view.card

import android.content.DialogInterface

internal object LeftTimeDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
