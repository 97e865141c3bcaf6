/*
 * Lays out a tab strip and a swipe-toggleable pager of plain View pages inside a RelativeLayout.
 * Unlike the fragment variant, the adapter is created and installed during construction, so
 * setList only replaces the items and rebinds the tab strip. isIconPage() at construction chooses
 * both the adapter type and whether tabs sit above or below the pager.
 */
package com.pelverix.android.common.ui.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.pelverix.android.common.ui.R;

import java.util.List;

public class BaseViewPager extends RelativeLayout {
    protected TitlePagerAdapter mPagerAdapter;
    protected PagerSlidingTabStrip mPagerTabs;
    protected ScrollViewPager mViewPager;
    protected boolean isIconPage = false;
    protected Context mContext;

    public BaseViewPager(Context context) {
        super(context);
        mContext = context;
        init(null);
    }

    public BaseViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);
    }

    /**
     * Reuses the adapter from init, then binds the tab strip again so it builds tabs from the new
     * items.
     */
    public void setList(List<PagerItemModel> items) {
        mPagerAdapter.setPageItems(items);
        mPagerTabs.setViewPager(mViewPager);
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
        mPagerTabs = new PagerSlidingTabStrip(mContext, attrs);
        mPagerTabs.setId(R.id.pager_tab);
        mPagerTabs.setShouldExpand(true);

        // The field still holds false here, so this branch is taken only when a subclass overrides
        // isIconPage(). IconPagerAdapter also supplies per-page icon ids to the tab strip.
        if (isIconPage()) {
            mPagerAdapter = new IconPagerAdapter();
        } else {
            mPagerAdapter = new TitlePagerAdapter();
        }

        mViewPager = new ScrollViewPager(mContext, attrs);
        mViewPager.setId(R.id.pager_view);
        // Installed immediately, so setList can be called without any setup step.
        mViewPager.setAdapter(mPagerAdapter);

        // Tab id from above anchors the pager: above the tabs in icon mode, below them otherwise.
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
