/*
 * Dialog button listener that dismisses the dialog, whatever button index arrives.
 */
package com.evrario.kfc.knight.home

import android.content.DialogInterface

internal object HomeActivityChildOrderDialogClickListener : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) = di.dismiss()
}
