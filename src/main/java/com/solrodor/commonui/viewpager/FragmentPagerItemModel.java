/*
 * Describes one fragment page: the fragment shown, its title, an id, a count, two icon resource
 * ids and a dot flag. The adapter reads the fragment, the title and the count from it.
 */
package com.solrodor.commonui.viewpager;

import android.support.v4.app.Fragment;

public class FragmentPagerItemModel{
    /**
     * -1 marks a count that was never set, and FragmentPagerAdapter.getPageCount returns it as is.
     */
    private int count = -1;
    private Fragment dataView;
    /**
     * Both icon ids start at 0 and are only stored and returned here.
     */
    private int iconResidN = 0;
    private int iconResidS = 0;
    private boolean needDot = false;
    private String title;
    private int id;
    
    /**
     * With this constructor the title stays null and the id stays 0; the two-argument constructor
     * leaves only the id at 0.
     */
    public FragmentPagerItemModel(Fragment paramFragment){
        dataView = paramFragment;
    }
    
    public FragmentPagerItemModel(Fragment paramFragment, String paramString){
        dataView = paramFragment;
        title = paramString;
    }
    
    public FragmentPagerItemModel(Fragment paramFragment, String paramString, int paramInt){
        dataView = paramFragment;
        title = paramString;
        id = paramInt;
    }
    
    public int getCount(){
        return count;
    }
    
    public Fragment getDataView(){
        return dataView;
    }
    
    public int getID(){
        return id;
    }
    
    public int getIconResidN(){
        return iconResidN;
    }
    
    public int getIconResidS(){
        return iconResidS;
    }
    
    public String getTitle(){
        return title;
    }
    
    public boolean isNeedDot(){
        return needDot;
    }
    
    public void setCount(int paramInt){
        count = paramInt;
    }
    
    public void setDataView(Fragment paramFragment){
        dataView = paramFragment;
    }
    
    public void setIconResidN(int paramInt){
        iconResidN = paramInt;
    }
    
    public void setIconResidS(int paramInt){
        iconResidS = paramInt;
    }
    
    public void setNeedDot(boolean paramBoolean){
        needDot = paramBoolean;
    }
    
    public void setTitle(String paramString){
        title = paramString;
    }
}
