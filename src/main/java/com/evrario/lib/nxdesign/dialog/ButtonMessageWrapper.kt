/*
 * Describes a message-dialog button by its label, its style and a click handler that defaults to
 * null.
 */
package com.evrario.lib.nxdesign.dialog

import android.support.v4.app.DialogFragment

data class ButtonMessageWrapper(val name: String, val btnStatus: ButtonStatus, val btnClickDelegate: ((DialogFragment) -> Unit)? = null)
