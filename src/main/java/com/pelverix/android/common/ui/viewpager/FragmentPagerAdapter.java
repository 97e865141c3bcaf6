/*
 * Serves fragment pages from an internal copy of FragmentPagerItemModel entries. setPageItems
 * replaces that copy and notifies the pager, so later edits to the caller's list have no effect
 * until the next call. Titles and counts are looked up by position, falling back to an empty title
 * or 0 past the list end or for null entries.
 */
package com.pelverix.android.common.ui.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    protected List<FragmentPagerItemModel> mPageItems = new ArrayList<FragmentPagerItemModel>();
    private FragmentManager fragmentManager;

    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Returns the model's own fragment. The support base class calls getItem only when no
        // fragment for that position is already attached, so replacing a model's fragment later
        // does not swap a page already created.
        fragment = mPageItems.get(position).getDataView();
        return fragment;
    }

    @Override
    public int getCount() {
        // Equivalent to returning the size; an empty list gives 0.
        if (mPageItems.size() > 0) {
            return mPageItems.size();
        }
        return 0;
    }

    public void setPageItems(List<FragmentPagerItemModel> pageItems) {
        // A null list is ignored without notifying. Otherwise the contents are cleared and copied
        // rather than the reference kept.
        if (pageItems != null) {
            mPageItems.clear();
            mPageItems.addAll(pageItems);
            notifyDataSetChanged();
        }
    }

    public List<FragmentPagerItemModel> getPageItems(){
        return mPageItems;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";
        // Guards only the upper bound; a negative position still throws from get.
        if (position < mPageItems.size()) {
            FragmentPagerItemModel item = mPageItems.get(position);
            if (item != null) {
                // May return null when the model was built without a title.
                title = item.getTitle();
            }
        }
        return title;
    }

    /**
     * Returns the model's count, which defaults to -1. A result of 0 therefore comes from a
     * missing item or an explicit setCount(0).
     */
    public int getPageCount(int position) {
        if (position < mPageItems.size()) {
            FragmentPagerItemModel item = mPageItems.get(position);
            if (item != null) {
                return item.getCount();
            }
        }
        return 0;
    }
}
