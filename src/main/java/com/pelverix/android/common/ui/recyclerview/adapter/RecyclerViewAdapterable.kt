package com.pelverix.android.common.ui.recyclerview.adapter

import android.support.annotation.IntRange
import android.view.View

interface RecyclerViewAdapterable {

	/** 刷新 */
	fun reloadData()

	/** 移除 */
	fun removeItem(@IntRange(from = 0) position: Int)

	/** 移动到头部 */
	fun moveItemToTop(@IntRange(from = 1) position: Int)

	/** 根据 itemView 反向获取 position，如果无效返回 -1 */
	fun indexOfItemView(itemView: View): Int

	/** GridLayoutManager SpanSize 使用 */
	fun itemSpanSize(position: Int, spanSize: Int): Int = 1
}
