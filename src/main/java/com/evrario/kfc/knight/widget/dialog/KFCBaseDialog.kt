/*
 * Base dialog that inflates one shared layout during construction and exposes its title, content
 * area, separators and cancel/confirm buttons as public fields for subclasses to fill and wire up.
 */
package com.evrario.kfc.knight.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.evrario.kfc.knight.R

/**
 * Base Dialog with a title, a content area and cancel / confirm buttons
 */
open class KFCBaseDialog(context: Context) : Dialog(context) {
    lateinit var rootView: RelativeLayout
    lateinit var title: TextView
    lateinit var contentView: LinearLayout
    lateinit var viewSeparateHorizontal: View
    lateinit var btnWrapper: LinearLayout
    lateinit var viewSeparateVertical: View
    lateinit var btnCancel: TextView
    lateinit var btnConfirm: TextView

    /**
     * Runs during construction, so every lateinit view field is assigned before subclass code or
     * show() can read it.
     */
    init {
        init()
    }

    private fun init() {
        rootView = View.inflate(context, R.layout.layout_kfc_base_dialog, null) as RelativeLayout
        title = rootView.findViewById(R.id.title)
        contentView = rootView.findViewById(R.id.contentWrapper)
        viewSeparateHorizontal = rootView.findViewById(R.id.viewSeparateHorizontal)
        btnWrapper = rootView.findViewById(R.id.btnWrapper)
        viewSeparateVertical = rootView.findViewById(R.id.viewSeparateVertical)
        btnCancel = rootView.findViewById(R.id.btnCancel)
        btnConfirm = rootView.findViewById(R.id.btnConfirm)
        // Touches outside the window do not dismiss the dialog.
        setCanceledOnTouchOutside(false)
    }

    override fun show() {
        // Closes an already visible dialog before showing it again; when hidden, the guarded
        // dismiss() below does nothing.
        dismiss()
        super.show()
    }

    override fun dismiss() {
        // Skips the platform dismiss when not showing, so dismiss() can be called repeatedly.
        if (isShowing) {
            super.dismiss()
        }
    }
}
