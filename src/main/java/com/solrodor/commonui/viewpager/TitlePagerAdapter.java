/*
 * Pager adapter whose pages are prebuilt views held in PagerItemModel entries, with each entry
 * also giving the tab title and a per-page count. setPageItems copies the given list into the
 * adapter's own list and notifies the pager. instantiateItem adds the entry's view to the
 * container and returns that same view as the page key, which is why isViewFromObject can compare
 * by identity; destroyItem removes that view again.
 */
package com.solrodor.commonui.viewpager;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * viewpager带有title的适配器
 */
public class TitlePagerAdapter extends PagerAdapter {

    /**
     * Filled only through setPageItems, which clears and refills it. getPageItems hands out this
     * live list, so edits made through it need a notifyDataSetChanged before the pager sees them.
     */
    protected List<PagerItemModel> mPageItems = new ArrayList<PagerItemModel>();
    private ViewPager mViewPager;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mPageItems.size() > 0) {
            if (mPageItems.get(position).getDataView() != null) {
                container.removeView(mPageItems.get(position).getDataView());
            }
        }
    }

    @Override
    public int getCount() {
        if (mPageItems.size() > 0){
            return mPageItems.size();
        }
        return 0;
    }

    /**
     * 获取每个页面Item的数据数量
     *
     * @param position
     * @return
     */
    public int getPageCount(int position) {
        int pageCount = 0;
        // A position past the end, or a null entry, gives 0 instead of throwing.
        if (position < mPageItems.size()) {
            PagerItemModel pagerItemModel = mPageItems.get(position);
            if (pagerItemModel != null) {
                pageCount = pagerItemModel.getCount();
            }
        }

        return pageCount;
    }

    /**
     * 获取所有Page Item
     *
     * @return
     */
    public List<PagerItemModel> getPageItems() {
        return mPageItems;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";
        if (position < mPageItems.size()) {
            PagerItemModel pagerItemModel = mPageItems.get(position);
            if (pagerItemModel != null) {
                title = pagerItemModel.getTitle();
            }
        }

        return title;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // An entry without a view yields null as the key, and nothing is added to the container
        // for that page.
        if (mPageItems.size() > 0) {
            if (mPageItems.get(position).getDataView() != null) {
                container.addView(mPageItems.get(position).getDataView());
                return mPageItems.get(position).getDataView();
            }
        }
        return null;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * 设置页面item的数据集合
     *
     * @param items
     */
    public void setPageItems(List<PagerItemModel> items) {
        if (items != null) {
            mPageItems.clear();
            mPageItems.addAll(items);
            notifyDataSetChanged();
        }
    }
}
