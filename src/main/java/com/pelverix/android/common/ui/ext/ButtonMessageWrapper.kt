/*
 * Holds a message-dialog button's label, its ButtonStatus, and an optional click handler that
 * defaults to null.
 */
package com.pelverix.android.common.ui.ext

import android.support.v4.app.DialogFragment

data class ButtonMessageWrapper(
        val name: String,
        val btnStatus: ButtonStatus,
        val btnClickDelegate: ((dialogFragment: DialogFragment) -> Unit)? = null)
