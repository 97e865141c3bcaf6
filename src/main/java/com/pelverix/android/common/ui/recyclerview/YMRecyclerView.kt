/*
 * A pull-to-refresh container that inflates a PullableRecyclerView into itself and forwards list
 * operations to its adapter whenever that adapter implements RecyclerViewAdapterable. Calling
 * delegate installs a RecyclerViewAdapter that is given this view, and the adapter reads headers,
 * footers, the empty view and the first-show animation back through the YMRecyclerViewDecorable
 * overrides. Pull gestures arrive from the parent layout in onRefresh and onLoadMore and are
 * passed on to refreshListener. The caller then ends the refresh with refreshFinish.
 */
package com.pelverix.android.common.ui.recyclerview

import android.content.Context
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation

import com.pelverix.android.common.ui.recyclerview.adapter.ItemAnimationType
import com.pelverix.android.common.ui.recyclerview.adapter.RecyclerViewAdapter
import com.pelverix.android.common.ui.recyclerview.adapter.RecyclerViewAdapterable
import com.pelverix.android.common.ui.recyclerview.adapter.YMRecyclerViewDecorable
import com.pelverix.android.common.ui.recyclerview.pullable.PullToRefreshLayout
import com.pelverix.android.common.ui.recyclerview.pullable.PullableRecyclerView

import java.util.ArrayList

class YMRecyclerView @JvmOverloads constructor(context: Context, attribute: AttributeSet? = null, defStyle: Int = 0) :
    PullToRefreshLayout(context, attribute, defStyle),
    YMRecyclerViewDecorable {

    var refreshListener: RecyclerViewRefreshListener? = null
    /**
     * Each assignment rebuilds the layout manager through updateLayoutType, so any orientation set
     * earlier is lost.
     */
    var layoutType: LayoutType = LayoutType.LinearLayout
        set(value) {
            field = value
            updateLayoutType()
        }
    var canRefresh: Boolean = true
        set(value) {
            pullableRecyclerView.setAllowRefresh(value)
            field = value
        }
    var canLoadMore: Boolean = false
        set(value) {
            pullableRecyclerView.setAllowLoad(value)
            field = value
        }
    /**
     * Handed to the adapter through recyclerViewHeaders; their count also offsets positions in
     * scrollToIndex.
     */
    val headers = ArrayList<View>()
    val footers = ArrayList<View>()
    /**
     * GridLayoutManager extends LinearLayoutManager, so grid managers match the first branch.
     * Unknown managers read as VERTICAL, and writes to them are ignored.
     */
    var orientation: Int
        get() = when (pullableRecyclerView.layoutManager) {
            is LinearLayoutManager -> (pullableRecyclerView.layoutManager as LinearLayoutManager).orientation
            is GridLayoutManager -> (pullableRecyclerView.layoutManager as GridLayoutManager).orientation
            is StaggeredGridLayoutManager -> (pullableRecyclerView.layoutManager as StaggeredGridLayoutManager).orientation
            else -> RecyclerView.VERTICAL
        }
        set(value) {
            when (pullableRecyclerView.layoutManager) {
                is LinearLayoutManager -> (pullableRecyclerView.layoutManager as LinearLayoutManager).orientation = value
                is GridLayoutManager -> (pullableRecyclerView.layoutManager as GridLayoutManager).orientation = value
                is StaggeredGridLayoutManager -> (pullableRecyclerView.layoutManager as StaggeredGridLayoutManager).orientation = value
            }
        }
    var stickHeaderFooterWhenEmptyViewShowed: Boolean = false
    var emptyView: View? = null
    /**
     * Used only when emptyView is null, if the adapter follows the decorable contract; returned by
     * recyclerViewEmptyLayoutId.
     */
    var emptyLayoutId = R.layout.lib_rv_common_empty
    var itemAnimationTypeWhenShowInFirst: ItemAnimationType = ItemAnimationType.None

    init {
        // Inflation must come first: findViewById and updateLayoutType below both need the
        // inflated pullable view.
        inflate(context, R.layout.lib_rv_pullable_refresh_recyclerview, this)
        pullableView = findViewById(R.id.lib_rv_pullable_recycler_view)
        updateLayoutType()
        val header = findViewById<View>(R.id.lib_rv_recyclerview_header)
        val footer = findViewById<View>(R.id.lib_rv_recyclerview_footer)
        val headerIcon = header.findViewById<View>(R.id.lib_rv_refreshing_icon)
        val footerIcon = footer.findViewById<View>(R.id.lib_rv_loading_icon)
        // One RotateAnimation instance is shared by the header and footer icons.
        val rotate = AnimationUtils.loadAnimation(context, R.anim.lib_rv_anim_rotating) as RotateAnimation
        rotate.interpolator = LinearInterpolator()
        setHeaderAnimation(rotate, headerIcon)
        setFooterAnimation(rotate, footerIcon)
        // Property initializers write the backing fields directly, so these assignments are what
        // push the flags into the pullable view through the setters.
        canRefresh = true
        canLoadMore = false
    }

    /**
     * Throws ClassCastException if pullableView is not a PullableRecyclerView.
     */
    private val pullableRecyclerView
        get() = pullableView as PullableRecyclerView

    /**
     * The safe cast gives null when there is no adapter or it has another type. The forwarding
     * methods then do nothing, and indexOfItemView returns -1.
     */
    private val adapter
        get() = pullableRecyclerView.adapter as? RecyclerViewAdapterable

    /**
     * Replaces any existing adapter. Passing this lets the adapter query the decorable settings.
     */
    fun <ViewType : View> delegate(delegate: RecyclerViewDelegate<ViewType>) {
        pullableRecyclerView.adapter = RecyclerViewAdapter(delegate, this)
    }

    fun refreshData() {
        adapter?.reloadData()
    }

    fun indexOfItemView(itemView: View): Int {
        return adapter?.indexOfItemView(itemView) ?: -1
    }

    fun removeItem(position: Int) {
        adapter?.removeItem(position)
    }

    fun moveItemToTop(position: Int) {
        adapter?.moveItemToTop(position)
    }

    /**
     * The divider is always laid out vertically, whatever the current orientation.
     */
    fun addItemDecoration(drawableResId: Int = R.drawable.lib_rv_shape_divider) {
        addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL).also { decor ->
            decor.setDrawable(resources.getDrawable(drawableResId))
        })
    }

    fun addItemDecoration(decor: RecyclerView.ItemDecoration) {
        pullableRecyclerView.addItemDecoration(decor)
    }

    fun scrollToIndex(index: Int) {
        // Throws if delegate has never been called. Example: with 2 headers and index 3 inside the
        // count, the view scrolls to position 5. Out-of-range indexes are silently ignored.
        val itemCount = pullableRecyclerView.adapter!!.itemCount
        if (index < itemCount && index >= 0) {
            // Item positions are shifted by the header views
            pullableRecyclerView.scrollToPosition(headers.size + index)
        }
    }

    /**
     * Called by PullToRefreshLayout when a pull triggers a refresh; does nothing without a
     * listener.
     */
    override fun onRefresh(pullToRefreshLayout: PullToRefreshLayout) {
        refreshListener?.onRefresh(this)
    }

    override fun onLoadMore(pullToRefreshLayout: PullToRefreshLayout) {
        refreshListener?.onLoadMore(this)
    }

    private fun updateLayoutType() {
        when (layoutType) {
            is LayoutType.LinearLayout -> pullableRecyclerView.layoutManager =
                    LinearLayoutManager(context).also {
                        it.orientation = RecyclerView.VERTICAL
                    }
            is LayoutType.GridLayout -> {
                // Span sizes are asked of the adapter for every position. Without a compatible
                // adapter, each item takes one span.
                pullableRecyclerView.layoutManager = GridLayoutManager(context, (layoutType as LayoutType.GridLayout).spanCount).also { lm ->
                    lm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(position: Int): Int {
                            return adapter?.itemSpanSize(position, lm.spanCount) ?: 1
                        }
                    }
                }
            }
            is LayoutType.StaggeredGridLayout -> {
                // Explicit cast, because layoutType is a mutable property and cannot be
                // smart-cast.
                val sglType = layoutType as LayoutType.StaggeredGridLayout
                pullableRecyclerView.layoutManager = StaggeredGridLayoutManager(sglType.spanCount, sglType.orientation)
            }
        }
    }

    /**
     * Delegates to the parent layout's refreshDone. Call it once the refresh work started by
     * refreshListener is finished.
     */
    fun refreshFinish() {
        super.refreshDone()
    }

    override fun recyclerViewHeaders(): ArrayList<View> {
        return headers
    }

    override fun recyclerViewFooters(): ArrayList<View> {
        return footers
    }

    override fun recyclerViewEmptyLayoutId(): Int {
        return emptyLayoutId
    }

    override fun recyclerViewEmptyView(): View? {
        return emptyView
    }

    override fun recyclerViewItemAnimationTypeWhenShowInFirst(): ItemAnimationType {
        return itemAnimationTypeWhenShowInFirst
    }

    /**
     * When true, the adapter is told to keep headers and footers visible while the empty view
     * shows.
     */
    override fun recyclerViewStickHeaderFooterWhenEmptyViewShowed(): Boolean {
        return stickHeaderFooterWhenEmptyViewShowed
    }
}
