/*
 * A RelativeLayout holding a tab strip and a swipe-controllable pager of plain views. The tabs sit
 * on top, or at the bottom with the pager above when isIconPage() is true. The constructor picks
 * the adapter as well as the layout: an IconPagerAdapter for icon tabs, a TitlePagerAdapter
 * otherwise, attached at once. setList hands the items to that adapter and then binds the tab
 * strip to the pager.
 */
package com.solrodor.commonui.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.solrodor.commonui.R;

import java.util.List;

public class BaseViewPager extends RelativeLayout{
    protected boolean isIconPage;
    protected Context mContext;
    protected TitlePagerAdapter mPagerAdapter;
    protected PagerSlidingTabStrip mPagerTabs;
    protected ScrollViewPager mViewPager;
    
    public BaseViewPager(Context paramContext){
        super(paramContext);
        isIconPage = false;
        mContext = paramContext;
        init(null);
    }
    
    public BaseViewPager(Context paramContext, AttributeSet paramAttributeSet){
        super(paramContext, paramAttributeSet);
        isIconPage = false;
        mContext = paramContext;
        init(paramAttributeSet);
    }
    
    private void init(AttributeSet paramAttributeSet){
        mPagerTabs = new PagerSlidingTabStrip(mContext, paramAttributeSet);
        mPagerTabs.setId(R.id.pager_tab);
        mPagerTabs.setShouldExpand(true);
        
        // isIconPage() is read during construction, so the adapter type and the layout are fixed
        // then; a later setIsIconPage changes neither.
        if (isIconPage()){
            mPagerAdapter = new IconPagerAdapter();
            
        }else{
            mPagerAdapter = new TitlePagerAdapter();
        }
        
        mViewPager = new ScrollViewPager(mContext, paramAttributeSet);
        mViewPager.setId(R.id.pager_view);
        mViewPager.setAdapter(mPagerAdapter);
        
        RelativeLayout.LayoutParams tabsParams;
        int anchorID;
        
        // 12 is ALIGN_PARENT_BOTTOM and 10 is ALIGN_PARENT_TOP; the pager then sits ABOVE or BELOW
        // the strip through the strip's id.
        if (isIconPage()){
            tabsParams = new RelativeLayout.LayoutParams(-1, -2);
            tabsParams.addRule(12);
            addView(mPagerTabs, tabsParams);
            
            tabsParams = new RelativeLayout.LayoutParams(-1, -1);
            tabsParams.addRule(10);
            anchorID = RelativeLayout.ABOVE;
            
        }else{
            tabsParams = new RelativeLayout.LayoutParams(-1, -2);
            tabsParams.addRule(10);
            addView(mPagerTabs, tabsParams);
            
            tabsParams = new RelativeLayout.LayoutParams(-1, -1);
            anchorID = RelativeLayout.BELOW;
        }
        
        tabsParams.addRule(anchorID, mPagerTabs.getId());
        addView(mViewPager, tabsParams);
    }
    
    public int getCurrentItem(){
        return mViewPager.getCurrentItem();
    }
    
    public PagerSlidingTabStrip getmPagerTabs(){
        return mPagerTabs;
    }
    
    public boolean isIconPage(){
        return isIconPage;
    }
    
    public void setCurrentItem(int paramInt){
        mViewPager.setCurrentItem(paramInt);
    }
    
    public void setIsIconPage(boolean paramBoolean){
        isIconPage = paramBoolean;
    }
    
    /**
     * Binds the tab strip only after the adapter has the items, and each call binds it again.
     */
    public void setList(List<PagerItemModel> paramList){
        mPagerAdapter.setPageItems(paramList);
        mPagerTabs.setViewPager(mViewPager);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener paramOnPageChangeListener){
        mPagerTabs.setOnPageChangeListener(paramOnPageChangeListener);
    }
    
    public void setScrollble(boolean paramBoolean){
        mViewPager.setScrollble(paramBoolean);
    }
}
