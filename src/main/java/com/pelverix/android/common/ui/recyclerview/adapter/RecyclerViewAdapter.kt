/*
 * Adapts a data source from a RecyclerViewDelegate into a RecyclerView list framed by header,
 * footer and empty-state views from the decorator. Adapter positions run headers, then data, then
 * footers, and the methods subtract the header count to turn an adapter position into the
 * delegate's data index. Nothing is shown until reloadData runs, and after each reload data rows
 * can slide in once.
 */
package com.pelverix.android.common.ui.recyclerview.adapter

import android.animation.ObjectAnimator
import android.support.annotation.IntRange
import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import com.pelverix.android.common.ui.recyclerview.RecyclerViewDelegate
import java.util.Collections
import java.util.WeakHashMap

class RecyclerViewAdapter<ViewType : View> internal constructor(private val delegate: RecyclerViewDelegate<ViewType>, private val decorateDelegate: YMRecyclerViewDecorable) : RecyclerView.Adapter<ViewHolder>(), RecyclerViewAdapterable {

	/**
	 * Stays false until reloadData is first called; until then getItemCount reports zero rows, so
	 * neither data nor the empty row appears.
	 */
	private var isDataTriggeredRefresh = false // 是否是数据触发的刷新

	/**
	 * Count of data rows animated since the last reload; a row animates on attach only if its data
	 * index is at least this count, so revisiting a row does not replay it.
	 */
	private var itemAnimationCount = 0// 记录要触发入场动画的列表量

	/**
	 * Holds data-row holders without keeping them alive, so indexOfItemView can map a clicked view
	 * back to its holder.
	 */
	private var viewHolderWeakCache = Collections.newSetFromMap<RecyclerView.ViewHolder>(WeakHashMap())// 弱引用的绑定数据列表，用于查找 ViewHolder ，不传递到外部

	val headers: ArrayList<View>
		get() = decorateDelegate.recyclerViewHeaders()

	val footers: ArrayList<View>
		get() = decorateDelegate.recyclerViewFooters()

	val stickHeaderFooterWhenEmptyViewShowed: Boolean
		get() = decorateDelegate.recyclerViewStickHeaderFooterWhenEmptyViewShowed()

	val emptyView: View?
		get() = decorateDelegate.recyclerViewEmptyView()

	@get:LayoutRes
	val emptyLayoutId: Int
		get() = decorateDelegate.recyclerViewEmptyLayoutId()

	val itemAnimationTypeWhenShowInFirst: ItemAnimationType
		get() = decorateDelegate.recyclerViewItemAnimationTypeWhenShowInFirst()

	override fun reloadData() {
		isDataTriggeredRefresh = true
		itemAnimationCount = 0
		notifyDataSetChanged()
	}

	override fun removeItem(@IntRange(from = 0) position: Int) {
		val dataCount = dataCount()
		if (position < 0 || position > dataCount) {
			return
		}
		// With the last item gone the layout switches to the empty row, so every old position is
		// dropped (2 headers and 1 footer remove 4) and the empty layout's rows are inserted.
		if (dataCount == 0) {// 移除后数据为空时
			// 移除头部、空视图与尾部的全部项
			notifyItemRangeRemoved(0, headers.size + 1 + footers.size)
			notifyItemRangeInserted(0, itemCount)
		} else {
			notifyItemRemoved(position + headers.size)
		}
	}

	override fun moveItemToTop(@IntRange(from = 1) position: Int) {
		if (position <= 0) {
			return
		}
		val dataCount = dataCount()
		if (dataCount <= 0) {
			return
		}
		// Only existing rows are moved, to the first slot after the headers, e.g. with 2 headers
		// data item 3 moves from adapter position 5 to 2.
		if (dataCount > position) {
			notifyItemMoved(position + headers.size, headers.size)
		}
	}

	override fun indexOfItemView(itemView: View): Int {
		val targetViewHolder = viewHolderWeakCache.firstOrNull { it.itemView == itemView } ?: return -1
		// A detached holder reports adapter position -1, giving a negative result that callers
		// treat as no item.
		return targetViewHolder.adapterPosition - headers.size
	}

	override fun itemSpanSize(position: Int, spanSize: Int): Int {
		val dataCount = dataCount()
		return if (dataCount <= 0) {
			spanSize// 为空时，显示无数据（无论采用 Header && Footer 与否）
		} else if (position < headers.size || position >= headers.size + dataCount) {
			spanSize// 非数据项直接返回 spanSize
		} else {
			delegate.itemSpanSize(position - headers.size, spanSize)// 否则再通过计算来返回
		}
	}

	private fun dataCount(): Int {
		return delegate.itemCount()
	}

	private fun isData(holder: ViewHolder): Boolean {
		// Uses layoutPosition, so with 2 headers and 3 items only slots 2 to 4 count as data.
		return dataCount() > 0 && holder.layoutPosition >= headers.size && holder.layoutPosition < headers.size + dataCount()
	}

	// 数据 View 入场动画
	private fun itemAnimIn(view: View) {
		when (itemAnimationTypeWhenShowInFirst) {
			ItemAnimationType.LeftIn -> {
				val anim = ObjectAnimator.ofFloat(view, "translationX", -view.rootView.width.toFloat(), 0f).setDuration(200)
				anim.interpolator = AccelerateDecelerateInterpolator()
				anim.start()
			}
			ItemAnimationType.RightIn -> {
				val anim = ObjectAnimator.ofFloat(view, "translationX", view.rootView.width.toFloat(), 0f).setDuration(200)
				anim.interpolator = AccelerateDecelerateInterpolator()
				anim.start()
			}
			ItemAnimationType.None -> {
			}
		}
	}

	override fun onViewAttachedToWindow(holder: ViewHolder) {
		if (itemAnimationTypeWhenShowInFirst != ItemAnimationType.None)
			if (isData(holder)) {
				// Example: after a reload rows 0, 1 and 2 attach in turn and each animates,
				// raising the count to 3; if row 1 attaches again, 3 <= 1 fails and it stays
				// still.
				if (itemAnimationCount <= holder.layoutPosition - headers.size) {
					itemAnimationCount++
					itemAnimIn(holder.itemView)
				}
			}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		val holder: ViewHolder
		if (viewType == VIEW_TYPE_EMPTY) {
			when {
				emptyView == null -> {
					val context = parent.context
					holder = ViewHolder.getComViewHolder(context, emptyLayoutId, parent)
				}
				else -> holder = ViewHolder.getComViewHolder(emptyView!!)
			}
		} else {// 头部视图
			// Header i has type -20000 + i and footer i has -10000 + i; any other type goes to the
			// delegate as a data view.
			val headerTypeLimit = VIEW_TYPE_HEADER + headers.size
			if (viewType >= VIEW_TYPE_HEADER && viewType < headerTypeLimit) {
				holder = ViewHolder.getComViewHolder(headers[viewType - VIEW_TYPE_HEADER])
			} else if (viewType >= VIEW_TYPE_FOOTER && viewType < 0) {
				// 尾部视图
				holder = ViewHolder.getComViewHolder(footers[viewType - VIEW_TYPE_FOOTER])
			} else {
				// 常用视图
				val dataView = delegate.itemView(viewType, parent)
				holder = ViewHolder.getComViewHolder(dataView)
				viewHolderWeakCache.add(holder)
				// 添加通用的点击事件监听
				dataView.setOnClickListener { view ->
					val position = this@RecyclerViewAdapter.indexOfItemView(view)
					if (position < 0) {
						return@setOnClickListener  // 防止删除后，仍然在操作
					}
					delegate.itemClicked(position)
				}
			}
		}

		return holder
	}

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		if (isData(holder)) {
			val dataPosition = holder.adapterPosition - headers.size
			delegate.update(holder.itemView as ViewType, dataPosition)
		}
	}

	override fun getItemCount(): Int {
		// 当 ITEM 的数量，决定了 EmptyView 需不需要显示
		if (!isDataTriggeredRefresh) {
			return 0
		}
		val dataCount = dataCount()
		return when {
			dataCount > 0 -> headers.size + dataCount + footers.size
			else -> {
				if (stickHeaderFooterWhenEmptyViewShowed) headers.size + 1 + footers.size else 1// 无数据时，若要保留头部和尾部，则数量为头部 + 空视图 + 尾部
			}
		}
	}

	override fun getItemViewType(position: Int): Int {
		val dataCount = dataCount()
		return when {
			dataCount <= 0 -> when {
				stickHeaderFooterWhenEmptyViewShowed -> when {
					position < headers.size -> VIEW_TYPE_HEADER + position
					// With headers kept, the slot after them is the empty row and later slots are
					// footers, e.g. 2 headers and 1 footer give header 0, header 1, empty, footer
					// 0.
					position > headers.size -> VIEW_TYPE_FOOTER + (position - 1 - headers.size)
					else -> VIEW_TYPE_EMPTY
				}
				else -> VIEW_TYPE_EMPTY
			}
			position < headers.size -> VIEW_TYPE_HEADER + position
			// Footers count from the first slot after the data, e.g. 2 headers and 3 items put
			// footer 0 at position 5.
			position >= headers.size + dataCount -> VIEW_TYPE_FOOTER + (position - headers.size - dataCount)
			else -> delegate.itemViewType(position - headers.size)
		}
	}

	companion object {

		/**
		 * Header types stay below the footer base only while fewer than 10000 headers are given.
		 */
		private const val VIEW_TYPE_HEADER = -20000

		private const val VIEW_TYPE_FOOTER = -10000

		private const val VIEW_TYPE_EMPTY = -30000

		private const val VIEW_TYPE_DATA = 0
	}
}
