/*
 * Applies one fixed tab-strip style to a BaseFragmentViewPager: both constructors call init after
 * the superclass constructor, which must already have set mContext and the strip returned by
 * getmPagerTabs.
 */
package com.solrodor.commonui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.solrodor.commonui.viewpager.BaseFragmentViewPager;

public class ComFragmentViewPager extends BaseFragmentViewPager {
    public ComFragmentViewPager(Context context) {
        super(context);

        init();
    }

    public ComFragmentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init(){
        getmPagerTabs().setIndicatorColor(CommonUiUtil.getColor(mContext, R.color.red));
        getmPagerTabs().setIndicatorHeight(4);

        getmPagerTabs().setUnderlineColor(CommonUiUtil.getColor(mContext, R.color.white));
        getmPagerTabs().setUnderlineHeight(0);

        // Android colours are ARGB ints, so this literal has a zero alpha byte and is fully
        // transparent white.
        getmPagerTabs().setDividerColor(0xFFFFFF);

        getmPagerTabs().setTextColorN(CommonUiUtil.getColor(mContext, R.color.color_333333));

        getmPagerTabs().setTextColorS(CommonUiUtil.getColor(mContext, R.color.red));

        // Sizes are given in sp and paddings in dp and passed through CommonUiUtil before being
        // applied.
        getmPagerTabs().setTextSize(CommonUiUtil.sp2px(mContext, 14));

        getmPagerTabs().setTabPaddingTB(CommonUiUtil.dp2px(mContext, 8));
        getmPagerTabs().setTabPaddingLR(CommonUiUtil.dp2px(mContext, 15));

        getmPagerTabs().setBackgroundResource(R.color.white);

        getmPagerTabs().setShouldExpand(false);

        getmPagerTabs().setTypeface(null, Typeface.NORMAL);
    }

}
