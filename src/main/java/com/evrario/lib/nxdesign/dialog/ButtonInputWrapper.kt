/*
 * Describes an input-dialog button by its label, its style and an optional handler that receives
 * the dialog and a String.
 */
package com.evrario.lib.nxdesign.dialog

import com.evrario.lib.nxdesign.dialog.dialogfragment.SFInputConfirmDialogFragment

data class ButtonInputWrapper(val name: String, val btnStatus: ButtonStatus, val btnClickDelegate: ((SFInputConfirmDialogFragment, String) -> Unit)?)
