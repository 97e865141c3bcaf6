/*
 * Holds the data for one View page: the view shown, its tab title, an id fixed at construction, a
 * count, two icon resource ids and a dot flag. IconPagerAdapter reads the title, count and both
 * icon ids from it by position.
 */
package com.pelverix.android.common.ui.viewpager;

import android.view.View;

/**
 * 页卡数据
 */
public class PagerItemModel {
    /**
     * id stays 0 unless the three-argument constructor is used. count starts at -1 and is returned
     * as-is by getPageCount. Icon ids start at 0, the same value IconPagerAdapter returns when no
     * item exists.
     */
    private int id, count = -1, iconResidN = 0, iconResidS = 0;
    private boolean needDot = false;
    private String title;
    private View dataView;

    /**
     * Leaves title null, which IconPagerAdapter.getPageTitle returns as-is.
     */
    public PagerItemModel(View dataView) {
        this.dataView = dataView;
    }

    public PagerItemModel(View dataView, String title) {
        this.dataView = dataView;
        this.title = title;
    }

    public PagerItemModel(View dataView, String title, int id) {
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

    public View getDataView() {
        return dataView;
    }

    public void setDataView(View dataView) {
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
