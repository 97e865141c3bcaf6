/*
 * Describes one view-based page: the View shown, a title, an id, a count, two icon resource ids
 * and a dot flag. IconPagerAdapter reads the count, the title and the icon ids from it.
 */
package com.solrodor.commonui.viewpager;

import android.view.View;

public class PagerItemModel{
    /**
     * -1 marks a count that was never set, and IconPagerAdapter.getPageCount returns it as is.
     */
    private int count = -1;
    private View dataView;
    private int iconResidN = 0;
    private int iconResidS = 0;
    private boolean needDot = false;
    private String title;
    private int id;
    
    /**
     * Here the title stays null, which IconPagerAdapter.getPageTitle returns unchanged, and the id
     * stays 0.
     */
    public PagerItemModel(View paramView){
        dataView = paramView;
    }
    
    public PagerItemModel(View paramView, String paramString){
        dataView = paramView;
        title = paramString;
    }
    
    public PagerItemModel(View paramView, String paramString, int paramInt){
        dataView = paramView;
        title = paramString;
        id = paramInt;
    }
    
    public int getCount(){
        return count;
    }
    
    public View getDataView(){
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
    
    /**
     * Only swaps the stored view; this class notifies no adapter that may already be showing the
     * old one.
     */
    public void setDataView(View paramView){
        dataView = paramView;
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
