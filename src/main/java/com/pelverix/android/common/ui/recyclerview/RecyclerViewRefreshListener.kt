/*
 * Receives refresh and load-more callbacks, each passed a YMRecyclerView.
 */
package com.pelverix.android.common.ui.recyclerview

interface RecyclerViewRefreshListener {
    fun onRefresh(recyclerView: YMRecyclerView)

    fun onLoadMore(recyclerView: YMRecyclerView)
}
