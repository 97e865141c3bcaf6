/*
 * Supplies the views, binding and item count, plus each position's view type, span size and click
 * handling. By default there is one view type, a span size of 1 and no click action.
 */
package com.pelverix.android.common.ui.recyclerview

import android.view.View
import android.view.ViewGroup

/**
 * RecyclerViewDelegate
 * RecyclerViewAdapterDate代理类
 */
interface RecyclerViewDelegate<ViewType : View> {

    fun itemView(viewType: Int, parent: ViewGroup): ViewType

    fun itemViewType(position: Int): Int = 0

    fun itemSpanSize(position: Int, spanCount: Int): Int = 1

    fun itemClicked(position: Int) {}

    fun itemCount(): Int

    fun update(view: ViewType, position: Int)
}
