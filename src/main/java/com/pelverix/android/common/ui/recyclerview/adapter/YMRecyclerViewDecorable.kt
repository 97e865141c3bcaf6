/*
 * Describes the frame the adapter draws around list data: headers, footers, the empty view or
 * layout, whether headers and footers stay when empty, and the entry animation; every method has a
 * default.
 */
package com.pelverix.android.common.ui.recyclerview.adapter

import android.support.annotation.LayoutRes
import android.view.View
import com.pelverix.android.common.ui.recyclerview.R

interface YMRecyclerViewDecorable {

	/** 空布局 */
	@LayoutRes fun recyclerViewEmptyLayoutId(): Int = R.layout.lib_rv_common_empty

	/** 空视图 */
	fun recyclerViewEmptyView(): View? = null

	/** RecyclerView 头部视图 */
	fun recyclerViewHeaders(): ArrayList<View> = arrayListOf()

	/** RecyclerView 尾部视图 */
	fun recyclerViewFooters(): ArrayList<View> = arrayListOf()

	/** 首次显示数据时的入场动画 */
	fun recyclerViewItemAnimationTypeWhenShowInFirst(): ItemAnimationType = ItemAnimationType.None

	/** 是否在空时显示头部和尾部 */
	fun recyclerViewStickHeaderFooterWhenEmptyViewShowed(): Boolean = false
}
