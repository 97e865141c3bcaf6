/*
 * Tracks paging state for lists loaded in pages: the next start value, the page size, whether more
 * data remains and whether the current request is a refresh. A caller calls setRefresh before a
 * request, sends getPageStart and getPageSize with it, and passes the response to refreshData,
 * which advances the start and returns the list to show. MODE_ITEM_INDEX advances the start by the
 * number of items received, MODE_PAGE_INDEX by one per non-empty page.
 */
package com.solrodor.commonui;

import com.solrodor.commonui.model.BasePageModel;

import java.util.List;

public class PageHelper<BaseItemModel> {

    public enum PageMode {

        MODE_ITEM_INDEX, // 每加载一次按照列表条数设置起始数据位置
        MODE_PAGE_INDEX; // 每加载一次按照加载次数设置起始数据位置
    }

    // 默认开始索引
    private int mDefaultPageStart = 1;

    // 开始索引
    private int mPageStart = mDefaultPageStart;

    // 页面每次获取的list的数量
    private int mPageSize = 20;

    // 标识是否加载完。默认为false
    private boolean mAllDataLoaded = false;

    // 标识当前请求是为刷新。默认为ture
    private boolean mIsRefresh = true;

    //标识使用的模式
    private PageMode mPageMode = PageMode.MODE_ITEM_INDEX;

    public PageHelper(int defaultStart, int start, int size, PageMode mode) {
        mDefaultPageStart = defaultStart;
        mPageStart = start;
        mPageSize = size;
        mPageMode = mode;
    }

    private void setCanLoadMore(boolean hasMore) {
        mAllDataLoaded = !hasMore;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public int getPageStart() {
        return mPageStart;
    }

    public boolean isAllDataLoaded() {
        return mAllDataLoaded;
    }

    public boolean isIsRefresh() {
        return mIsRefresh;
    }

    public <T> boolean isListEmpty(List<T> list) {
        return list == null || list.size() <= 0;
    }

    /**
     * Example in MODE_ITEM_INDEX, start 0, total 45: a refresh of 20 items sets start to 20 with
     * more remaining; a load-more of 20 appends to oldData, giving 40 and start 40; a final 5
     * gives 45, not below 45, so all data is loaded.
     */
    public BasePageModel<BaseItemModel> refreshData(BasePageModel<BaseItemModel> oldData, BasePageModel<BaseItemModel> newData) {
        if (newData != null) {
            List<BaseItemModel> list = newData.getList();
            // A refresh returns newData as is and drops oldData.
            if (mIsRefresh) {
                if (!isListEmpty(list)) {
                    if (PageMode.MODE_ITEM_INDEX == mPageMode) {
                        mPageStart += list.size();//reset pageStart
                    } else if (PageMode.MODE_PAGE_INDEX == mPageMode) {
                        mPageStart++;
                    }
                }

                if (isListEmpty(list) || list.size() >= newData.getTotal()) {
                    setCanLoadMore(false);
                } else {
                    setCanLoadMore(true);
                }
            } else {
                // With no oldData on a load-more, newData is returned without moving the start or
                // changing the loaded flag.
                if (oldData != null) {
                    if (!isListEmpty(list)) {
                        if (PageMode.MODE_ITEM_INDEX == mPageMode) {
                            mPageStart += list.size();//reset pageStart
                        } else if (PageMode.MODE_PAGE_INDEX == mPageMode) {
                            mPageStart++;
                        }
                    }
                    oldData.addItems(list);
                    if (isListEmpty(oldData.getList()) || oldData.getList().size() < oldData.getTotal()) {
                        setCanLoadMore(true);
                    } else {
                        setCanLoadMore(false);
                    }
                    return oldData;
                }
            }
            return newData;
        }

        // A null response changes no state.
        return oldData;
    }

    public void setAllDataLoaded(boolean isAllDateLoaded) {
        mAllDataLoaded = isAllDateLoaded;
    }

    public void setRefresh(boolean isRefresh) {
        mIsRefresh = isRefresh;

        if (isRefresh) {
            // Only a refresh rewinds the start; setRefresh(false) leaves it where the last
            // response put it.
            mPageStart = mDefaultPageStart;

            setCanLoadMore(true);
        }
    }

    //使用构造器构造对象
    public static class Builder<BaseItemModel> {

        private int defaultPageStart;
        private int pageSize;
        private PageMode pageMode;

        public Builder() {
        }

        public Builder start(int startPage) {
            this.defaultPageStart = startPage;
            return this;
        }

        public Builder size(int size) {
            this.pageSize = size;
            return this;
        }

        public Builder mode(PageMode mode) {
            this.pageMode = mode;
            return this;
        }

        public PageHelper<BaseItemModel> build() {
            // The builder's start serves as both the reset value and the first start; unset fields
            // stay 0 or null, and a null mode means refreshData never advances the start.
            return new PageHelper<BaseItemModel>(defaultPageStart, defaultPageStart, pageSize, pageMode);
        }
    }

}
