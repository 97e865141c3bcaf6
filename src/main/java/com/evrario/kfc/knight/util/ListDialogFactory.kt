/*
 * Builds a cancelable list dialog that shows the given items in a vertical RecyclerView inside a
 * CommonListDialog, or returns null when there is nothing to show. Tapping a row forwards its
 * position and item to the caller's listener and then dismisses the dialog.
 */
package com.evrario.kfc.knight.util

import android.app.Dialog
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.FrameLayout
import com.evrario.kfc.dialog.DialogListItemModel
import com.evrario.kfc.knight.views.CommonListDialog
import com.evrario.kfc.knight.views.DialogListAdapter
import com.evrario.kfc.knight.views.OnDialogListClickListener

fun createListDialog(context: Context, title: String, list: List<DialogListItemModel>, listener: OnDialogListClickListener): Dialog? {
    // An empty list yields null, so callers must null-check the result before showing it.
    return if (list.isNotEmpty()) {
        val listDialog = CommonListDialog(context)
        // A blank title leaves the CommonListDialog's own title untouched.
        if (title.isNotEmpty()) {
            listDialog.setTitleText(title)
        }
        // Relabels the OK button with a fixed string.
        listDialog.getOkView().text = ("取消")
        val content = RecyclerView(context)
        content.layoutManager = LinearLayoutManager(context)
        content.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        content.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        val adapter = DialogListAdapter(context, object : DialogListAdapter.OnClickListener {
            override fun onItemClick(position: Int, item: DialogListItemModel) {
                // The listener runs before dismiss, so it is called while the dialog is still
                // showing.
                listener.onItemClick(position, item)
                listDialog.dismiss()
            }
        })
        content.adapter = adapter
        adapter.setGroup(list)

        listDialog.setContent(content)
        listDialog.getDialog().setCancelable(true)
        // Returns the underlying Dialog rather than the wrapper, and the caller is responsible for
        // showing it.
        listDialog.getDialog()
    } else {
        null
    }
}
