/*
 * Binds DialogListItemModel entries into rows of a recycler view list. Each row shows the model's
 * desc and marks its text selected from model.selected. It hides the divider on the last row and
 * reports taps, with the row's position and model, to the listener given at construction.
 */
package com.evrario.kfc.knight.views

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import com.evrario.kfc.dialog.DialogListItemModel
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds
import com.pelverix.android.common.ui.widget.recyclerview.ComRecyclerViewAdapter
import com.pelverix.android.common.ui.widget.recyclerview.ComViewHolderKt

class DialogListAdapter(private val context: Context?, private val listener: OnClickListener) : ComRecyclerViewAdapter<DialogListItemModel>(context, R.layout.dialog_list_item) {

    interface OnClickListener {
        fun onItemClick(position: Int, model: DialogListItemModel)
    }

    @SuppressLint("SetTextI18n")
    override fun convert(viewHolder: ComViewHolderKt, model: DialogListItemModel, position: Int, viewType: Int) {
        val tvTitle: TextView = viewHolder.itemView.findViewById(ResourceIds.ViewIds.tv_dialog_item)
        val dividerLine: View = viewHolder.itemView.findViewById(ResourceIds.ViewIds.dialog_item_divider)
        tvTitle.text = model.desc
        // Setting the selected state lets any state-list colors or drawables on the text show the
        // chosen item.
        tvTitle.isSelected = model.selected

        // With 3 items only position 2 hides its divider; every other row shows one, so the last
        // row has no trailing line.
        if (position == mGroup.size - 1){
            dividerLine.visibility = View.GONE
        } else {
            dividerLine.visibility = View.VISIBLE
        }
        // A recycled row gets a new listener on each bind, so a tap reports the position and model
        // of its latest bind.
        viewHolder.itemView.setOnClickListener { listener.onItemClick(position, model) }
    }

}
