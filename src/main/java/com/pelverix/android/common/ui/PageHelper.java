/*
 * Tracks paging state for a list: the next start value to request, whether the current request is
 * a refresh or a load-more, and whether all data has arrived. Callers set the request kind with
 * setRefresh and read getPageStart and getPageSize for the request. They then pass the previous
 * and returned pages to refreshData, which advances the start and either replaces or appends the
 * list. The start moves by item count or by one page, depending on PageMode.
 */
package com.pelverix.android.common.ui;

import com.pelverix.android.common.ui.model.BasePageModel;

import java.util.List;

/**
 * 分页helper
 * @param BaseItemModel 必须是基类
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class PageHelper<BaseItemModel> {

	private int mDefaultPageStart = 1;
	private int mPageStart = mDefaultPageStart;// 开始页/起始条目
	private int mPageSize = 20;
	private boolean mAllDataLoaded = false;
	private boolean mIsRefresh = true;// 刷新或加载更多
	private PageMode mPageMode = PageMode.MODE_ITEM_INDEX;// 分页模式
	/** 分页模式：按条目或按页 */
	public enum PageMode {
		MODE_ITEM_INDEX, MODE_PAGE_INDEX
	}

	public PageHelper(int defaultPageStart, int pageStart, int pageSize, PageMode pageMode) {
		mDefaultPageStart = defaultPageStart;
		mPageStart = pageStart;
		mPageSize = pageSize;
		mPageMode = pageMode;
	}

	/**
	 * 设置 是否为 刷新操作
	 * @param isRefresh
	 */
	public void setRefresh(boolean isRefresh) {
		// A refresh rewinds the start to the default and enables loading more again; a load-more
		// leaves both unchanged.
		mIsRefresh = isRefresh;
		if (isRefresh) {
			mPageStart = mDefaultPageStart;
			setCanLoadMore(true);
		}
	}

	/**
	 * 请求据原有数据进行合并放回后的view所需的数据
	 * @param originData
	 * @param currentData
	 * @return
	 */
	public BasePageModel<BaseItemModel> refreshData(BasePageModel<BaseItemModel> originData,
			BasePageModel<BaseItemModel> currentData) {
		BasePageModel<BaseItemModel> result = originData;
		if (currentData == null) return result;
		List<BaseItemModel> newList = currentData.getList();
		if (mIsRefresh) {// 刷新
			if (!isListEmpty(newList)) {
				if (PageMode.MODE_ITEM_INDEX == mPageMode) {// 根据条目分页
					// In item mode, start 1 plus a 20-item page gives 21; in page mode it becomes
					// 2. An empty page leaves the start unchanged.
					mPageStart += newList.size();
				} else if (PageMode.MODE_PAGE_INDEX == mPageMode) {// 根据页分页
					mPageStart++;
				}
			}

			if (isListEmpty(newList)) {
				setCanLoadMore(false);// 无数据 不可以加载更多
			} else if (newList.size() >= currentData.getTotal()) {
				setCanLoadMore(false);// 当前数据已经展示完全 不可以加载更多
			} else {
				setCanLoadMore(true);// 可以加载更多
			}
			result = currentData;
		} else {// 加载更多
			if (originData != null) {
				if (!isListEmpty(newList)) {
					if (PageMode.MODE_ITEM_INDEX == mPageMode) {// 根据条目分页
						mPageStart += newList.size();
					} else if (PageMode.MODE_PAGE_INDEX == mPageMode) {// 根据页分页
						mPageStart++;
					}
				}
				// Appends into originData in place, and result still points to it, so the check
				// below sees the merged list.
				originData.addItems(newList);
				if (!isListEmpty(result.getList())
						&& result.getList().size() >= result.getTotal()) {
					setCanLoadMore(false);// 当前数据已经展示完全 不可以加载更多
				} else {
					setCanLoadMore(true);// 可以加载更多
				}
			} else {
				// With no earlier data, the new page is returned as it is and the load-more flag
				// is left unchanged.
				result = currentData;
			}
		}
		return result;
	}

	private void setCanLoadMore(boolean canLoadMore) {
		mAllDataLoaded = !canLoadMore;
	}

	public int getPageStart() {
		return mPageStart;
	}

	public int getPageSize() {
		return mPageSize;
	}

	public boolean isAllDataLoaded() {
		return mAllDataLoaded;
	}

	public void setAllDataLoaded(boolean mAllDataLoaded) {
		this.mAllDataLoaded = mAllDataLoaded;
	}

	public boolean isIsRefresh() {
		return mIsRefresh;
	}

	public <T> boolean isListEmpty(List<T> mArr) {
		if (mArr == null || mArr.size() <= 0) {
			return true;
		} else {
			return false;
		}
	}

	public static class Builder<BaseItemModel> {
		private int defaultPageStart;
		private int pageSize;
		private PageMode pageMode;

		public Builder start(int defaultPageStart) {
			this.defaultPageStart = defaultPageStart;
			return this;
		}

		public Builder size(int pageSize) {
			this.pageSize = pageSize;
			return this;
		}

		public Builder mode(PageMode pageMode) {
			this.pageMode = pageMode;
			return this;
		}

		public PageHelper<BaseItemModel> build() {
			// Uses the builder's start for both the default and the current start; fields never
			// set stay 0 or null.
			return new PageHelper(defaultPageStart, defaultPageStart, pageSize, pageMode);
		}
	}
}
