/*
 * Holds an input-dialog button's label, its ButtonStatus, and an optional handler that receives
 * the dialog and a String.
 */
package com.pelverix.android.common.ui.ext

import com.pelverix.android.common.ui.ext.dialogfragment.InputConfirmDialogFragment

data class ButtonInputWrapper(
        val name: String,
        val btnStatus: ButtonStatus,
        val btnClickDelegate: ((InputConfirmDialogFragment, String) -> Unit)?)
