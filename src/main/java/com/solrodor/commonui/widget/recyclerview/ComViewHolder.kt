/*
 * Wraps an item view for RecyclerView and caches its child views by id in a sparse array, so each
 * id is searched in the view tree only until a view is found. The companion factories build a
 * holder either by inflating a layout id or from a view that already exists.
 */
package com.solrodor.commonui.widget.recyclerview

import android.content.Context
import android.support.v4.util.SparseArrayCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 *功能描述 Viewholder 工具类
 **/
class ComViewHolderKt(private val convertView: View) : RecyclerView.ViewHolder(convertView) {
    private val mViews: SparseArrayCompat<View>
    var tag: String = ""

    init {
        this.mViews = SparseArrayCompat()
    }

    /**
     * Returns the cached view if there is one; otherwise it calls findViewById once and stores the
     * result. The cast to T is unchecked, so the caller must ask for the view's real type.
     */
    fun <T : View> getView(viewId: Int): T {
        var view: View? = this.mViews.get(viewId)
        if (view == null) {
            view = this.convertView.findViewById(viewId)
            this.mViews.put(viewId, view)
        }
        return view as T
    }

    companion object {

        fun getComViewHolder(context: Context, layoutId: Int, parent: ViewGroup?): ComViewHolderKt {
            // Passing attachToRoot = false lets the view take its layout params from parent while
            // RecyclerView still attaches the view itself.
            val itemView = LayoutInflater.from(context).inflate(layoutId, parent, false)
            return ComViewHolderKt(itemView)
        }

        fun getComViewHolder(context: Context, itemView: View, parent: ViewGroup): ComViewHolderKt {
            return ComViewHolderKt(itemView)
        }
    }
}
