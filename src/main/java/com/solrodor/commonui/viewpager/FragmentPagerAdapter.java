/*
 * Serves fragments to a ViewPager from a list of FragmentPagerItemModel kept inside the adapter;
 * page titles and counts are read from the same entries.
 */
package com.solrodor.commonui.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter{
    private FragmentManager fragmentManager;
    protected List<FragmentPagerItemModel> mPageItems = new ArrayList<>();
    
    public FragmentPagerAdapter(FragmentManager paramFragmentManager){
        super(paramFragmentManager);
        fragmentManager = paramFragmentManager;
    }
    
    public int getCount(){
        if (mPageItems.size() > 0) return mPageItems.size(); 
        
        return 0;
    }
    
    /**
     * Returns the entry's fragment; an index outside the list throws from List.get.
     */
    public Fragment getItem(int paramInt){
        return mPageItems.get(paramInt).getDataView();
    }
    
    /**
     * Returns the entry's count, which is -1 if it was never set, or 0 for a position past the end
     * or a null entry.
     */
    public int getPageCount(int paramInt){
        if (paramInt < mPageItems.size()){
            FragmentPagerItemModel pagerItemModel = mPageItems.get(paramInt);
            
            if (pagerItemModel != null) return pagerItemModel.getCount();
        }
        return 0;
    }
    
    public List<FragmentPagerItemModel> getPageItems(){
        return mPageItems;
    }
    
    /**
     * Returns an empty string for a position past the end or a null entry; an entry without a
     * title yields null.
     */
    public CharSequence getPageTitle(int paramInt){
        String str = "";

        if (paramInt < mPageItems.size()){
            FragmentPagerItemModel pagerItemModel = mPageItems.get(paramInt);
            if (pagerItemModel != null) str = pagerItemModel.getTitle();
        }
        return str;
    }
    
    /**
     * Null leaves the current pages unchanged. Otherwise the entries are copied into the adapter's
     * own list and the pager is notified.
     */
    public void setPageItems(List<FragmentPagerItemModel> paramList){
        if (paramList != null){
            mPageItems.clear();
            mPageItems.addAll(paramList);
            notifyDataSetChanged();
        }
    }
}
