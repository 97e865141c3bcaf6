/*
 * A RelativeLayout that builds a tab strip and a swipe-toggleable pager in its constructor and
 * positions them against each other. Pages arrive later through setData, which builds a fragment
 * adapter and binds the tab strip to the pager. notifyDataChanged reuses the adapter installed by
 * setData and casts it, so it depends on setData having run first. Page-change listeners go to the
 * tab strip, not directly to the pager.
 */
package com.pelverix.android.common.ui.viewpager;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.pelverix.android.common.ui.R;

import java.util.List;

public class BaseFragmentViewPager extends RelativeLayout {
    protected FragmentPagerAdapter mPagerAdapter;
    protected PagerSlidingTabStrip mPagerTabs;
    protected ScrollViewPager mViewPager;
    /**
     * init reads this through isIconPage() during construction, so setting it afterwards does not
     * move views already placed.
     */
    protected boolean isIconPage = false;
    protected Context mContext;

    public BaseFragmentViewPager(Context context) {
        super(context);
        mContext = context;
        init(null);
    }

    public BaseFragmentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);
    }

    /**
     * Each call builds a fresh adapter over the given FragmentManager. Binding the tab strip after
     * setAdapter lets the strip read the new pages and titles.
     */
    public void setData(List<FragmentPagerItemModel> items, FragmentManager fm) {
        mPagerAdapter = new FragmentPagerAdapter(fm);
        mPagerAdapter.setPageItems(items);
        mViewPager.setAdapter(mPagerAdapter);
        mPagerTabs.setViewPager(mViewPager);
    }

    /**
     * A null list leaves the pages unchanged, but the tab strip is still refreshed.
     */
    public void notifyDataChanged(List<FragmentPagerItemModel> items){
        ((FragmentPagerAdapter)mViewPager.getAdapter()).setPageItems(items);
        mPagerTabs.notifyDataSetChanged();
    }

    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
    }

    public int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mPagerTabs.setOnPageChangeListener(listener);
    }

    public void setScrollble(boolean isScrollble) {
        mViewPager.setScrollble(isScrollble);
    }

    public PagerSlidingTabStrip getmPagerTabs(){
        return mPagerTabs;
    }

    public void setIsIconPage(boolean isIconPage) {
        this.isIconPage = isIconPage;
    }

    public boolean isIconPage() {
        return isIconPage;
    }

    private void init(AttributeSet attrs) {
        // Both children receive the same attrs as this layout.
        mPagerTabs = new PagerSlidingTabStrip(mContext, attrs);
        // The id must be set before the pager rules below, which refer to it through ABOVE or
        // BELOW.
        mPagerTabs.setId(R.id.pager_tab);
        mPagerTabs.setShouldExpand(true);

        mViewPager = new ScrollViewPager(mContext, attrs);
        mViewPager.setId(R.id.pager_view);
        // mPagerAdapter is still null at this point, so the pager has no adapter until setData.
        mViewPager.setAdapter(mPagerAdapter);

        // Icon layout puts tabs at the bottom with the pager filling the space above. Otherwise
        // tabs sit at the top and the pager fills the space below.
        if (isIconPage()) {
            LayoutParams tabLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            tabLayout.addRule(ALIGN_PARENT_BOTTOM);
            RelativeLayout.LayoutParams attrsLayout = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            attrsLayout.addRule(ALIGN_PARENT_TOP);
            attrsLayout.addRule(ABOVE, mPagerTabs.getId());
            addView(mPagerTabs, tabLayout);
            addView(mViewPager, attrsLayout);
        } else {
            LayoutParams tabLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            tabLayout.addRule(ALIGN_PARENT_TOP);
            RelativeLayout.LayoutParams attrsLayout = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            attrsLayout.addRule(BELOW, mPagerTabs.getId());
            addView(mPagerTabs, tabLayout);
            addView(mViewPager, attrsLayout);
        }
    }
}
