/*
 * A RelativeLayout that builds a tab strip and a swipe-controllable pager and stacks them. The
 * tabs go above the pager, or, when isIconPage() is true, along the bottom with the pager above.
 * Both children are built in the constructor, but the pager has no adapter until setData creates a
 * FragmentPagerAdapter from the given FragmentManager and binds the tab strip to the pager. Later
 * list changes go through notifyDataChanged, which reuses that adapter and refreshes the tabs.
 */
package com.solrodor.commonui.viewpager;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.solrodor.commonui.R;

import java.util.List;

public class BaseFragmentViewPager extends RelativeLayout{
    protected boolean isIconPage = false;
    protected Context mContext;
    protected FragmentPagerAdapter mPagerAdapter;
    protected PagerSlidingTabStrip mPagerTabs;
    protected ScrollViewPager mViewPager;
    
    public BaseFragmentViewPager(Context paramContext){
        super(paramContext);
        mContext = paramContext;
        init(null);
    }
    
    public BaseFragmentViewPager(Context paramContext, AttributeSet paramAttributeSet){
        super(paramContext, paramAttributeSet);
        mContext = paramContext;
        init(paramAttributeSet);
    }
    
    private void init(AttributeSet paramAttributeSet){
        // The same AttributeSet goes to both the tab strip and the pager, so XML attributes reach
        // both.
        this.mPagerTabs = new PagerSlidingTabStrip(this.mContext, paramAttributeSet);
        this.mPagerTabs.setId(R.id.pager_tab);
        this.mPagerTabs.setShouldExpand(true);
        
        this.mViewPager = new ScrollViewPager(this.mContext, paramAttributeSet);
        this.mViewPager.setId(R.id.pager_view);
        this.mViewPager.setAdapter(this.mPagerAdapter);
        
        RelativeLayout.LayoutParams tabsParams;
        int anchorId;
        
        // The layout is chosen once, during construction; calling setIsIconPage afterwards does
        // not move views that are already added. 12 and 10 are ALIGN_PARENT_BOTTOM and
        // ALIGN_PARENT_TOP, and -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        if (isIconPage()){
            tabsParams = new RelativeLayout.LayoutParams(-1, -2);
            tabsParams.addRule(12);
            addView(this.mPagerTabs, tabsParams);
            
            tabsParams = new RelativeLayout.LayoutParams(-1, -1);
            tabsParams.addRule(10);
            anchorId = RelativeLayout.ABOVE;
        } else{
            tabsParams = new RelativeLayout.LayoutParams(-1, -2);
            tabsParams.addRule(10);
            addView(this.mPagerTabs, tabsParams);
            
            tabsParams = new RelativeLayout.LayoutParams(-1, -1);
            anchorId = RelativeLayout.BELOW;
        }
        
        // Anchors the pager ABOVE or BELOW the tab strip by the strip's id, which is why the strip
        // was given an id first.
        tabsParams.addRule(anchorId, this.mPagerTabs.getId());
        addView(this.mViewPager, tabsParams);
    }
    
    public int getCurrentItem(){
        return this.mViewPager.getCurrentItem();
    }
    
    public PagerSlidingTabStrip getmPagerTabs(){
        return this.mPagerTabs;
    }
    
    public boolean isIconPage(){
        return this.isIconPage;
    }
    
    /**
     * Requires setData to have run, since it reuses the pager's current adapter; the tab strip is
     * told to redraw its tabs afterwards.
     */
    public void notifyDataChanged(List<FragmentPagerItemModel> paramList){
        FragmentPagerAdapter adapter = (FragmentPagerAdapter)this.mViewPager.getAdapter();
        adapter.setPageItems(paramList);
        this.mPagerTabs.notifyDataSetChanged();
    }
    
    public void setCurrentItem(int paramInt){
        this.mViewPager.setCurrentItem(paramInt);
    }
    
    public void setData(List<FragmentPagerItemModel> paramBaseFragments, FragmentManager paramFragmentManager){
        this.mPagerAdapter = new FragmentPagerAdapter(paramFragmentManager);
        this.mPagerAdapter.setPageItems(paramBaseFragments);
        this.mViewPager.setAdapter(this.mPagerAdapter);
        this.mPagerTabs.setViewPager(this.mViewPager);
    }
    
    public void setIsIconPage(boolean paramBoolean){
        this.isIconPage = paramBoolean;
    }
    
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener paramOnPageChangeListener){
        this.mPagerTabs.setOnPageChangeListener(paramOnPageChangeListener);
    }
    
    public void setScrollble(boolean paramBoolean){
        this.mViewPager.setScrollble(paramBoolean);
    }
}
