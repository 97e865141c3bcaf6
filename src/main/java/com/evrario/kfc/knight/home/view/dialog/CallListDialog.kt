/*
 * Shows a bottom-anchored, dimmed dialog that lists name/number pairs, and tapping a row dials its
 * number. The constructor inflates the layout and sets up the window. setData must be called
 * afterwards to fill the rows. It places short lists in a plain vertical container and long ones
 * in a scroll container. createItem builds each row from the phoneList that setData stores, and
 * addSeparate puts a thin gap between rows.
 */
package com.evrario.kfc.knight.home.view.dialog

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.util.dialPhone
import com.evrario.kfc.knight.util.dpToPx
import com.pelverix.android.common.ui.model.DialogItemModel

/**
 * 电话列表弹窗
 */
class CallListDialog(context: Context) : Dialog(context, R.style.AppTheme) {

    lateinit var btnCancel: TextView
    /**
     * Only setData assigns this. Row click handlers read it when tapped, so it must be set before
     * any row exists.
     */
    lateinit var phoneList: List<DialogItemModel>
    lateinit var llWrapper: LinearLayout
    lateinit var slWrapper: ScrollView

    init {
        init()
    }

    private fun init() {
        val dialogView: View = View.inflate(context, R.layout.layout_call_list, null)
        setContentView(dialogView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        llWrapper = dialogView.findViewById(R.id.llWrapper)
        btnCancel = dialogView.findViewById(R.id.tvCancel)
        slWrapper = dialogView.findViewById(R.id.slWrapper)
        btnCancel.setOnClickListener {
            dismiss()
        }

        // Anchors the window at the bottom, full width and content height, with the background
        // dimmed to half. The edited attributes are assigned back to the window so the change
        // applies.
        val dialogWindow = window
        dialogWindow.setGravity(Gravity.BOTTOM) // 底部显示
        dialogWindow.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        dialogWindow.attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        val layoutParams = dialogWindow.attributes
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
        layoutParams.dimAmount = 0.5f
        dialogWindow.attributes = layoutParams
    }

    fun setData(list: List<DialogItemModel>) {
        // An empty list returns before anything changes, so the rows from the previous call stay
        // visible.
        if (list.isEmpty()) return
        this.phoneList = list
        // Both containers are cleared, so repeated calls replace the rows instead of appending to
        // them.
        llWrapper.removeAllViews()
        slWrapper.removeAllViews()
        val size = phoneList.size
        // Six or fewer entries go straight into llWrapper. Seven or more go into a new vertical
        // LinearLayout inside the scroll view. For example, 3 entries give 3 rows and 2 separators
        // in llWrapper, while 8 entries scroll.
        if (size < 7) {
            llWrapper.visibility = View.VISIBLE
            slWrapper.visibility = View.GONE
            for (i in 0 until size) {
                // Separators go only between rows, so n rows get n - 1 separators.
                if (i != 0) {
                    addSeparate(llWrapper)
                }
                val textView = createItem(i)
                llWrapper.addView(textView)
            }
        } else {
            llWrapper.visibility = View.GONE
            slWrapper.visibility = View.VISIBLE
            val linearLayout = LinearLayout(context)
            linearLayout.orientation = LinearLayout.VERTICAL
            val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            for (i in 0 until size) {
                if (i != 0) {
                    addSeparate(linearLayout)
                }
                val textView = createItem(i)
                linearLayout.addView(textView)
            }
            slWrapper.addView(linearLayout, layoutParams)
        }
    }

    /**
     * Builds one 60dp, single-line row showing the entry's key, ellipsized at the end. Only the
     * first row gets the white rectangle background.
     */
    private fun createItem(position: Int): TextView {
        val textView = IndexTextView(context)
        textView.index = position
        val height = dpToPx(context, 60f)
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        if (position == 0) {
            textView.setBackgroundResource(R.drawable.background_recangle_white)
        }
        textView.layoutParams = layoutParams
        textView.textSize = 18f
        textView.setTextColor(context.resources.getColor(R.color.black_333333))
        textView.gravity = Gravity.CENTER
        textView.maxLines = 1
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.text = phoneList[position].key
        // The lambda reads phoneList at tap time, so it dials the value from the list setData
        // stored last.
        textView.setOnClickListener {
            dialPhone(context, phoneList[position].value)
        }
        return textView
    }

    private fun addSeparate(linearLayout: LinearLayout) {
        // A 1dp-high, full-width blank view with no color of its own.
        val view = View(context)
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(context, 1f))
        linearLayout.addView(view, layoutParams)
    }

    class IndexTextView(context: Context) : TextView(context) {
        var index: Int = 0
    }

}
