/*
 * Base for bottom-anchored dialogs whose content a subclass supplies. onCreateView inflates a
 * shared frame and adds the subclass's view to its containerLl. onResume stretches the window to
 * full width and pins it to the bottom. On dismiss, when the visible frame suggests the soft
 * keyboard is open, the keyboard is toggled.
 */
package com.evrario.kfc.knight.widget

import android.content.Context
import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import com.evrario.kfc.knight.R

abstract class BaseBtmPopFragment : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Style 0 is DialogFragment.STYLE_NORMAL, combined with the BottomDialog theme.
        setStyle(0, R.style.BottomDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_base_bottom_pop, container, false) as ConstraintLayout
        val containerLL = rootView.findViewById<LinearLayout>(R.id.containerLl)
        // The container is passed only for layout params. The subclass must not attach its view,
        // since addView on a view that already has a parent throws IllegalStateException.
        val contentView = onCreateContentView(inflater, containerLL, savedInstanceState)
        containerLL.addView(contentView)
        return rootView
    }

    override fun onResume() {
        // Window attributes are changed before super.onResume, while the dialog is already
        // created.
        val window = dialog?.window
        if (window != null) {
            val params = window.attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.gravity = Gravity.BOTTOM
            window.attributes = params
        }
        dialog?.apply {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
        }
        super.onResume()
    }

    abstract fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View

    override fun onDismiss(dialog: DialogInterface) {
        if (isShowingKeyboard()) {
            (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
        }
        super.onDismiss(dialog)
    }

    /**
     * 判断是否显示键盘
     */
    private fun isShowingKeyboard(): Boolean {
        // activity!! throws if the fragment is already detached when the dialog is dismissed.
        val decroViewHeight = activity!!.window.decorView.height
        val outRect = Rect()
        //获取界面可视部分的边框大小区域
        activity!!.window.decorView.getWindowVisibleDisplayFrame(outRect)
        // For example, a decor height of 1920 and a visible bottom of 1200 give 720, which counts
        // as a keyboard. A gap no taller than the navigation bar does not count.
        val diff = decroViewHeight - outRect.bottom
        return diff > navigationBarHeight()
    }

    private fun navigationBarHeight(): Int {
        val res = activity!!.resources
        // Finds the system dimen by name. If it is not found, the height is 0, so any positive gap
        // counts as a keyboard.
        val id = res.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }
}
