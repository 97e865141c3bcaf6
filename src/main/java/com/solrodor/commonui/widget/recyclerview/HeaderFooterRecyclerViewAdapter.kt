package com.solrodor.commonui.widget.recyclerview

import android.support.v4.f.m
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

/**
 *功能描述 RecyclerView wrapper Adpter
 **/
internal class HeaderFooterRecyclerViewAdapterKt<E>(private val innerAdapter: RecyclerView.a<RecyclerView.w>) : RecyclerView.a<RecyclerView.w>(), ItemTouchHelperAdapter{

    private val HEADER_BASE_TYPE = 10000
    private val FOOTER_BASE_TYPE = 20000

    private val mHeaderViews = m<View>()
    private val mFooterViews = m<View>()


    fun addHeaderView(headerView: View) {
        // Header view types start at 10000 and grow with the current header count, e.g. the third
        // header added gets type 10002. These types must not clash with the inner adapter's types.
        mHeaderViews.b(HEADER_BASE_TYPE + mHeaderViews.b(), headerView)
    }

    fun addFooterView(footerView: View) {
        // Footer types follow the same scheme from 20000, so more than 10000 headers would overlap
        // footer types.
        mFooterViews.b(FOOTER_BASE_TYPE + mFooterViews.b(), footerView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.w {

        val viewHolder: RecyclerView.w
        // Header and footer holders wrap the stored view as it is. The inner adapter only sees
        // types that are not registered as header or footer types.
        if (mHeaderViews.a(viewType) != null) {
            viewHolder = ComViewHolderKt(mHeaderViews.a(viewType))
        } else if (mFooterViews.a(viewType) != null) {
            viewHolder = ComViewHolderKt(mFooterViews.a(viewType))
        } else {
            viewHolder = innerAdapter.onCreateViewHolder(parent, viewType)
        }
        return viewHolder
    }

    override fun getItemCount(): Int {
        return mHeaderViews.b() + innerAdapter.itemCount + mFooterViews.b()
    }

    override fun getItemViewType(position: Int): Int {
        if (isHeaderPosition(position)) {
            return mHeaderViews.d(position)
        } else if (isFooterPosition(position)) {
            // Footer index is the position minus headers and inner items, e.g. 2 headers and 5
            // items put position 8 at footer index 1.
            return mFooterViews.d(position - mHeaderViews.b() - innerAdapter.itemCount)
        }
        // Inner positions are shifted down by the header count.
        return innerAdapter.getItemViewType(position - mHeaderViews.b())
    }

    override fun onBindViewHolder(holder: RecyclerView.w, position: Int) {
        // Header and footer views are supplied ready-made, so they are never bound.
        if (isHeaderPosition(position) || isFooterPosition(position)) return
        innerAdapter.onBindViewHolder(holder, position - mHeaderViews.b())
    }

    fun isHeaderPosition(position: Int): Boolean {
        return position < mHeaderViews.b()
    }

    fun isFooterPosition(position: Int): Boolean {
        return position >= mHeaderViews.b() + innerAdapter.itemCount
    }

    override fun onItemDismiss(position: Int) {
        if (isHeaderPosition(position) || isFooterPosition(position)) return
        (innerAdapter as ItemTouchHelperAdapter).onItemDismiss(position - mHeaderViews.b())
        // Notification uses the outer position because the RecyclerView sees the wrapped list.
        notifyItemRemoved(position)
    }

    override fun onItemSwap(fromPosition: Int, toPosition: Int) {
        // Only the source is checked against headers and only the target against footers.
        if (isHeaderPosition(fromPosition) || isFooterPosition(toPosition)) return
        (innerAdapter as ItemTouchHelperAdapter).onItemSwap(fromPosition - mHeaderViews.b(), toPosition - mHeaderViews.b())
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun onItemTop(position: Int) {
        if (isHeaderPosition(position) || isFooterPosition(position)) return
        (innerAdapter as ItemTouchHelperAdapter).onItemTop(position - mHeaderViews.b())
        // The item moves to the first slot after the headers, not to position 0.
        notifyItemMoved(position, mHeaderViews.b())
    }
}
