/*
 * Extends the title adapter with per-position icon resource ids for the tab strip through
 * IconTabProvider, reading the inherited mPageItems list. Each lookup falls back to 0, or to an
 * empty title, for positions past the list end or for null entries.
 */
package com.pelverix.android.common.ui.viewpager;

public class IconPagerAdapter extends TitlePagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

    /**
     * Returns the item's iconResidN, or 0 when there is no item at that position.
     */
    @Override
    public int getPageIconResIdN(int position) {
        if (position < mPageItems.size()) {
            PagerItemModel item = mPageItems.get(position);
            if (item != null) {
                return item.getIconResidN();
            }
        }
        return 0;
    }

    /**
     * Same lookup as above for iconResidS.
     */
    @Override
    public int getPageIconResIdS(int position) {
        if (position < mPageItems.size()) {
            PagerItemModel item = mPageItems.get(position);
            if (item != null) {
                return item.getIconResidS();
            }
        }
        return 0;
    }

    /**
     * The item's count default of -1 passes through unchanged.
     */
    @Override
    public int getPageCount(int position) {
        if (position < mPageItems.size()) {
            PagerItemModel item = mPageItems.get(position);
            if (item != null) {
                return item.getCount();
            }
        }
        return 0;
    }

    /**
     * A model built without a title yields null here, not the empty fallback.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";
        if (position < mPageItems.size()) {
            PagerItemModel item = mPageItems.get(position);
            if (item != null) {
                title = item.getTitle();
            }
        }
        return title;
    }

}
