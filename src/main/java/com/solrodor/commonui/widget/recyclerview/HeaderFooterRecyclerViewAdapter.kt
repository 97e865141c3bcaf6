/*
 * Wraps another adapter so that header views come before its items and footer views after them,
 * all in one list. Positions fall into three ranges: the first headerCount are headers, the next
 * innerAdapter.itemCount are inner items, and the rest are footers. Inner positions are shifted
 * down by headerCount before they are passed on. Headers and footers get view types from their own
 * base values, so onCreateViewHolder can tell them apart from inner types. Swipe and drag calls
 * are forwarded to the inner adapter, which must implement ItemTouchHelperAdapter, and are then
 * reported to RecyclerView in outer positions.
 */
package com.solrodor.commonui.widget.recyclerview

import android.support.v4.util.SparseArrayCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

/**
 *功能描述 RecyclerView wrapper Adpter
 **/
internal class HeaderFooterRecyclerViewAdapterKt<E>(private val innerAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemTouchHelperAdapter{

    /**
     * Header types start at 10000 and footer types at 20000. The header and footer keys are
     * checked before the inner adapter, so an inner type equal to one of these keys would be
     * served by the header or footer view.
     */
    private val HEADER_BASE_TYPE = 10000
    private val FOOTER_BASE_TYPE = 20000

    private val mHeaderViews = SparseArrayCompat<View>()
    private val mFooterViews = SparseArrayCompat<View>()


    /**
     * The key is the base plus the current count, so the third header gets 10002. Keys therefore
     * grow in the order views are added, which lets keyAt(position) return them in display order.
     */
    fun addHeaderView(headerView: View) {
        mHeaderViews.put(HEADER_BASE_TYPE + mHeaderViews.size(), headerView)
    }

    fun addFooterView(footerView: View) {
        mFooterViews.put(FOOTER_BASE_TYPE + mFooterViews.size(), footerView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val viewHolder: RecyclerView.ViewHolder
        if (mHeaderViews.get(viewType) != null) {
            viewHolder = ComViewHolderKt(mHeaderViews.get(viewType))
        } else if (mFooterViews.get(viewType) != null) {
            viewHolder = ComViewHolderKt(mFooterViews.get(viewType))
        } else {
            viewHolder = innerAdapter.onCreateViewHolder(parent, viewType)
        }
        return viewHolder
    }

    override fun getItemCount(): Int {
        return mHeaderViews.size() + innerAdapter.itemCount + mFooterViews.size()
    }

    /**
     * Worked example with 2 headers, 5 inner items and 1 footer: position 1 gives 10001, position
     * 4 gives the inner type for position 2, and position 7 gives the footer key at index 0, which
     * is 20000.
     */
    override fun getItemViewType(position: Int): Int {
        if (isHeaderPosition(position)) {
            return mHeaderViews.keyAt(position)
        } else if (isFooterPosition(position)) {
            return mFooterViews.keyAt(position - mHeaderViews.size() - innerAdapter.itemCount)
        }
        return innerAdapter.getItemViewType(position - mHeaderViews.size())
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header and footer holders already wrap their finished views, so only inner items are
        // bound, using the shifted position.
        if (isHeaderPosition(position) || isFooterPosition(position)) return
        innerAdapter.onBindViewHolder(holder, position - mHeaderViews.size())
    }

    fun isHeaderPosition(position: Int): Boolean {
        return position < mHeaderViews.size()
    }

    fun isFooterPosition(position: Int): Boolean {
        return position >= mHeaderViews.size() + innerAdapter.itemCount
    }

    override fun onItemDismiss(position: Int) {
        if (isHeaderPosition(position) || isFooterPosition(position)) return
        (innerAdapter as ItemTouchHelperAdapter).onItemDismiss(position - mHeaderViews.size())
        notifyItemRemoved(position)
    }

    override fun onItemSwap(fromPosition: Int, toPosition: Int) {
        // Both the source and the target must lie within the inner items.
        if (isHeaderPosition(fromPosition) || isFooterPosition(fromPosition) ||
            isHeaderPosition(toPosition) || isFooterPosition(toPosition)) return
        (innerAdapter as ItemTouchHelperAdapter).onItemSwap(fromPosition - mHeaderViews.size(), toPosition - mHeaderViews.size())
        notifyItemMoved(fromPosition, toPosition)
    }

    override fun onItemTop(position: Int) {
        if (isHeaderPosition(position) || isFooterPosition(position)) return
        (innerAdapter as ItemTouchHelperAdapter).onItemTop(position - mHeaderViews.size())
        // The item goes to the first inner position, directly after the headers, and not to
        // position 0.
        notifyItemMoved(position, mHeaderViews.size())
    }
}
