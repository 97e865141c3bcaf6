/*
 * RecyclerView view holder that finds child views by id and caches them in a sparse array, so each
 * found id is searched only once per holder. The companion builds holders either by inflating a
 * layout or by wrapping an existing view.
 */
package com.pelverix.android.common.ui.widget.recyclerview

import android.content.Context
import android.support.v4.util.SparseArrayCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

@Suppress("UNCHECKED_CAST")
class ComViewHolderKt(private val convertView: View) : RecyclerView.ViewHolder(convertView) {
    private val mViews: SparseArrayCompat<View> = SparseArrayCompat()
    var tag: String = ""

    /**
     * 按id查找子View，找到后缓存起来
     */
    fun <T : View> getView(viewId: Int): T {
        var view: View? = mViews.get(viewId)
        if (view == null) {
            view = convertView.findViewById(viewId)
            mViews.put(viewId, view)
        }
        // Unchecked cast: the caller's T is not verified here, so a wrong type fails where the
        // result is used.
        return view as T
    }

    companion object {
        fun getComViewHolder(context: Context, layoutId: Int, group: ViewGroup?): ComViewHolderKt {
            // attachToRoot is false, so group only supplies layout params and RecyclerView
            // attaches the view itself.
            val itemView = LayoutInflater.from(context).inflate(layoutId, group, false)
            return ComViewHolderKt(itemView)
        }

        fun getComViewHolder(context: Context, itemView: View, parent: ViewGroup): ComViewHolderKt {
            return ComViewHolderKt(itemView)
        }
    }
}
