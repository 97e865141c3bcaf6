/*
 * Dialog key listener that swallows every key, back included, unless the dialog is a CheckDialog
 * whose isAllEnble() returns true.
 */
package com.evrario.kfc.knight.base

import android.content.DialogInterface
import android.view.KeyEvent
import com.evrario.kfc.knight.widget.dialog.CheckDialog

internal object KeyBlockListener : DialogInterface.OnKeyListener {
    override fun onKey(di: DialogInterface?, i: Int, keyEvent: KeyEvent?): Boolean {
        return !(di is CheckDialog && di.isAllEnble())
    }
}
