/*
 * Combines a pull-to-refresh layout with a PullableRecyclerView inflated from a layout resource.
 * It also acts as the ExtraViewProvider that adapters read headers, footers, the empty view and
 * the item animation from. setDelegate wraps an ItemDelegate in a DelegateAdapter bound to this
 * view. Assigning layoutType rebuilds the layout manager. Refresh and load-more callbacks from the
 * parent layout are forwarded to refreshListener. canRefresh and canLoadMore push their values
 * down to the inner list.
 */
package com.evrario.lib.nxdesign.recyclerview

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import com.evrario.lib.nxdesign.recyclerview.adapter.BaseRecyclerAdapter
import com.evrario.lib.nxdesign.recyclerview.adapter.DelegateAdapter
import com.evrario.lib.nxdesign.recyclerview.adapter.ExtraViewProvider
import com.evrario.lib.nxdesign.recyclerview.adapter.ItemAnimationType
import com.evrario.lib.nxdesign.recyclerview.pullable.PullToRefreshLayout
import com.evrario.lib.nxdesign.recyclerview.pullable.PullableRecyclerView
import java.util.ArrayList

class NXRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : PullToRefreshLayout(context, attrs, defStyleAttr), ExtraViewProvider {

    /**
     * Returns null when no adapter is set or it is not a BaseRecyclerAdapter. Callers then skip
     * the notify call or fall back to a span of 1.
     */
    private fun getAdapter(): BaseRecyclerAdapter? {
        return pullableRecyclerView.adapter as? BaseRecyclerAdapter
    }

    private fun updateLayoutManager() {
        val layoutManager: RecyclerView.LayoutManager? = when (layoutType) {
            // 1 = vertical
            is LayoutType.LinearLayout -> LinearLayoutManager(context).apply { b(1) }
            is LayoutType.GridLayout -> {
                // layoutType is a mutable property with a custom setter, so Kotlin cannot
                // smart-cast it and the branch casts explicitly.
                val layoutType = layoutType as LayoutType.GridLayout
                val lm = GridLayoutManager(context, layoutType.spanCount)
                lm.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup(){
                    // getAdapter() is resolved on each lookup, so an adapter set after this
                    // manager is built still supplies span sizes.
                    override fun getSpanSize(position: Int): Int = getAdapter()?.getSpanSize(position, lm.b()) ?: 1
                })
                lm
            }
            is LayoutType.StaggeredGridLayout -> {
                val layoutType = layoutType as LayoutType.StaggeredGridLayout
                val lm = StaggeredGridLayoutManager(layoutType.spanCount, layoutType.orientation)
                // This branch installs its manager directly and yields null, so the assignment
                // after the when block is skipped for it.
                pullableRecyclerView.layoutManager = lm
                lm.L()
                null
            }
        }
        if (layoutManager != null) pullableRecyclerView.layoutManager = layoutManager
    }

    fun notifyAdapterChanged() {
        getAdapter()?.notifyDataSetChanged()
    }

    fun scrollToItem(position: Int) {
        // Positions outside the adapter's item count are ignored. This assumes an adapter is
        // already set. The offset skips the header views: with 2 headers, position 0 goes to
        // adapter index 2.
        if (position >= pullableRecyclerView.adapter.itemCount || position < 0) return
        pullableRecyclerView.a(position + headers.size)
    }

    fun <ViewType: View> setDelegate(delegate: ItemDelegate<ViewType>) {
        // Passing this as the ExtraViewProvider means the adapter reads the header, footer and
        // empty-view settings held by this view. Any earlier adapter is replaced.
        pullableRecyclerView.setAdapter(DelegateAdapter(delegate, this))
    }

    /**
     * headerViews() returns this same list, not a copy, so the adapter sees views added to it
     * later.
     */
    val headers = arrayListOf<View>()

    val footers = arrayListOf<View>()

    var emptyView: View? = null

    /**
     * Layout resource that emptyLayoutRes() hands to the adapter.
     */
    var emptyLayoutId: Int = R.layout.lib_rv_common_empty

    var itemAnimationTypeWhenShowInFirst : ItemAnimationType = ItemAnimationType.None

    var stickHeaderFooterWhenEmptyViewShowed: Boolean = false

    override fun headerViews(): ArrayList<View> = headers

    override fun footerViews(): ArrayList<View> = footers

    override fun emptyLayoutRes(): Int = emptyLayoutId

    override fun currentEmptyView(): View? = emptyView

    override fun itemAnimation(): ItemAnimationType = itemAnimationTypeWhenShowInFirst

    override fun isStickHeaderFooterShown(): Boolean = stickHeaderFooterWhenEmptyViewShowed

    var refreshListener: RefreshListener? = null

    var canLoadMore = false
        set(value) {
            // The new value goes to the inner list before it is stored. A property initializer
            // does not run this setter, which is why init assigns the value again.
            pullableRecyclerView.setAllowLoad(value)
            field = value
        }

    var canRefresh = true
        set(value) {
            pullableRecyclerView.setAllowRefresh(value)
            field = value
        }

    override fun onRefresh(pullToRefreshLayout: PullToRefreshLayout) {
        // Listeners receive this NXRecyclerView rather than the layout argument.
        refreshListener?.onRefresh(this)
    }

    fun finishLoading() {
        super.finishLoad()
    }

    override fun onLoadMore(pullToRefreshLayout: PullToRefreshLayout) {
        refreshListener?.onLoadMore(this)
    }

    var layoutType : LayoutType = LayoutType.LinearLayout
        set(value) {
            // Each assignment installs a fresh layout manager, so settings made on the previous
            // one, such as orientation, are not kept.
            field = value
            updateLayoutManager()
        }

    init {
        // Inflation must come first: the findViewById calls and the pullableView assignment depend
        // on it. pullableView must be set before updateLayoutManager, which reaches it through
        // pullableRecyclerView.
        inflate(context, R.layout.lib_rv_pullable_refresh_recyclerview, this)
        pullableView = findViewById(R.id.lib_rv_pullable_recycler_view)
        updateLayoutManager()
        val header = findViewById<View>(R.id.lib_rv_recyclerview_header)
        val footer = findViewById<View>(R.id.lib_rv_recyclerview_footer)
        val loadingHeader = header.findViewById<View>(R.id.lib_rv_refreshing_icon)
        val loadingFooter = footer.findViewById<View>(R.id.lib_rv_loading_icon)
        // One animation instance is shared by the refreshing header icon and the loading footer
        // icon.
        val rotatingAnimation = AnimationUtils.loadAnimation(context, R.anim.lib_rv_anim_rotating)
        val linearInterpolator = LinearInterpolator()
        (rotatingAnimation as RotateAnimation).setInterpolator(linearInterpolator)
        setRefreshing(rotatingAnimation, loadingHeader)
        setLoadMore(rotatingAnimation, loadingFooter)
        // Reassigning here runs the custom setters, so the initial refresh and load-more flags
        // reach the inner list.
        canRefresh = true
        canLoadMore = false
    }

    private val pullableRecyclerView: PullableRecyclerView
        get() = pullableView as PullableRecyclerView

    var orientation: Int
        //VERTICAL是1，HORIZONTAL是0
        get() {
            // With no recognised layout manager, the getter reports 1 and the setter changes
            // nothing.
            return when(val layoutManager = pullableRecyclerView.layoutManager){
                is LinearLayoutManager -> layoutManager.g()
                is GridLayoutManager -> layoutManager.g()
                is StaggeredGridLayoutManager -> layoutManager.L()
                else -> 1
            }
        }
        set(value) {
            //VERTICAL是1，HORIZONTAL是0
            when(val layoutManager = pullableRecyclerView.layoutManager){
                is LinearLayoutManager -> layoutManager.b(value)
                is GridLayoutManager -> layoutManager.b(value)
                is StaggeredGridLayoutManager -> layoutManager.b(value)
            }
        }

}
