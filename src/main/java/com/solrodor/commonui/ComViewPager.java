/*
 * Gives a BaseViewPager a fixed tab-strip style, applied by init from both constructors once the
 * superclass has built the strip and set mContext.
 */
package com.solrodor.commonui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.solrodor.commonui.viewpager.BaseViewPager;

public class ComViewPager extends BaseViewPager {
    public ComViewPager(Context context) {
        super(context);

        init();
    }

    public ComViewPager(Context context, AttributeSet attrs) {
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

        getmPagerTabs().setTextSize(CommonUiUtil.sp2px(mContext, 14));

        getmPagerTabs().setTabPaddingTB(CommonUiUtil.dp2px(mContext, 8));
        getmPagerTabs().setTabPaddingLR(CommonUiUtil.dp2px(mContext, 15));

        getmPagerTabs().setBackgroundResource(R.color.white);

        getmPagerTabs().setShouldExpand(false);

        // ComFragmentViewPager's init makes no such call, so this is the one place the two styles
        // differ.
        getmPagerTabs().setSolidIndicator(false);

        getmPagerTabs().setTypeface(null, Typeface.NORMAL);
    }
}
