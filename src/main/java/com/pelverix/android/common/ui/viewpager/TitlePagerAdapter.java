/*
 * A pager adapter whose pages come from a list of item models, each giving a page view, a title
 * and a count. setPageItems copies the given list into the adapter's own list and then notifies
 * the pager. instantiateItem adds the model's existing view to the container and returns that same
 * view as the page key. isViewFromObject matches pages by identity, and destroyItem removes the
 * same view.
 */
package com.pelverix.android.common.ui.viewpager;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 适用于viewpager title布局的adapter
 */
public class TitlePagerAdapter extends PagerAdapter {

    protected List<PagerItemModel> mPageItems = new ArrayList<PagerItemModel>();
    private ViewPager mViewPager;

    public void setPageItems(List<PagerItemModel> mPageItems) {
        // A null list leaves the current pages in place and sends no notification, while an empty
        // list clears all pages.
        if (mPageItems != null) {
            this.mPageItems.clear();
            this.mPageItems.addAll(mPageItems);
            notifyDataSetChanged();
        }
    }

    public List<PagerItemModel> getPageItems() {
        return this.mPageItems;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";
        // A position past the end, or a null model, gives an empty title instead of throwing.
        if (position < mPageItems.size()) {
            PagerItemModel pagerItemModel = mPageItems.get(position);
            if (pagerItemModel != null) {
                title = pagerItemModel.getTitle();
            }
        }
        return title;
    }

    /**
     * 获取对应分页的个数（例如：公告 4））
     */
    public int getPageCount(int position) {
        // Positions past the end and null models both report 0.
        if (position < mPageItems.size()) {
            PagerItemModel pagerItemModel = mPageItems.get(position);
            if (pagerItemModel != null) {
                 return pagerItemModel.getCount();
            }
        }
        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The model hands back the same view instance each time, so that view is added to the
        // container directly rather than inflated anew.
        if (mPageItems.size() > 0 && mPageItems.get(position).getDataView() != null) {
            View view = mPageItems.get(position).getDataView();
            container.addView(view);
            return view;
        }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view removed is the page object returned by instantiateItem, so it is the same view
        // that was added for this position.
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    @Override
    public int getCount() {
        if (mPageItems.size() > 0) {
            return mPageItems.size();
        }
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
