/*
 * Holds the data for one fragment page: the fragment shown, its tab title, an id fixed at
 * construction, a count, two icon resource ids and a dot flag. FragmentPagerAdapter reads the
 * fragment, title and count by position.
 */
package com.pelverix.android.common.ui.viewpager;

import android.support.v4.app.Fragment;

/**
 * 页卡数据
 */
public class FragmentPagerItemModel {
    /**
     * id stays 0 unless the three-argument constructor is used. count starts at -1, unlike the 0
     * the adapter returns for missing items. Icon ids start at 0.
     */
    private int id, count = -1, iconResidN = 0, iconResidS = 0;
    private boolean needDot = false;
    private String title;
    private Fragment dataView;

    /**
     * Leaves title null, which getPageTitle then returns as-is.
     */
    public FragmentPagerItemModel(Fragment dataView) {
        this.dataView = dataView;
    }

    public FragmentPagerItemModel(Fragment dataView, String title) {
        this.dataView = dataView;
        this.title = title;
    }

    public FragmentPagerItemModel(Fragment dataView, String title, int id) {
        this.dataView = dataView;
        this.title = title;
        this.id = id;
    }

    /**
     * There is no setter, so the id can only be given through the constructor.
     */
    public int getID() {
        return id;
    }

    public Fragment getDataView() {
        return dataView;
    }

    public void setDataView(Fragment dataView) {
        this.dataView = dataView;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getIconResidN() {
        return iconResidN;
    }

    public void setIconResidN(int iconResidN) {
        this.iconResidN = iconResidN;
    }

    public int getIconResidS() {
        return iconResidS;
    }

    public void setIconResidS(int iconResidS) {
        this.iconResidS = iconResidS;
    }

    public boolean isNeedDot() {
        return needDot;
    }

    public void setNeedDot(boolean needDot) {
        this.needDot = needDot;
    }

}
