/*
 * Tab pager that applies the same tab-strip style as ComFragmentViewPager, but on top of
 * BaseViewPager and with the solid indicator turned off.
 */
package com.pelverix.android.common.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.pelverix.android.common.ui.viewpager.BaseViewPager;

/** 通用选项卡显示控件 */
public class ComViewPager extends BaseViewPager {

	public ComViewPager(Context context) {
		super(context);
		init();
	}

	public ComViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Runs from both constructors after super, so getmPagerTabs must already return the strip.
	 */
	private void init() {
		getmPagerTabs().setIndicatorColor(CommonUiUtil.getColor(mContext, R.color.red));
		// Heights are raw numbers; text size and paddings are converted from sp and dp to pixels.
		getmPagerTabs().setIndicatorHeight(4);
		getmPagerTabs().setUnderlineColor(CommonUiUtil.getColor(mContext, R.color.white));
		getmPagerTabs().setUnderlineHeight(0);
		getmPagerTabs().setDividerColor(0xFFFFFF);
		getmPagerTabs().setTextColorN(CommonUiUtil.getColor(mContext, R.color.color_333333));
		getmPagerTabs().setTextColorS(CommonUiUtil.getColor(mContext, R.color.red));
		getmPagerTabs().setTextSize(CommonUiUtil.sp2px(mContext, 14));
		getmPagerTabs().setTabPaddingTB(CommonUiUtil.dp2px(mContext, 8));
		getmPagerTabs().setTabPaddingLR(CommonUiUtil.dp2px(mContext, 15));
		getmPagerTabs().setBackgroundResource(R.color.white);
		getmPagerTabs().setShouldExpand(false);
		getmPagerTabs().setSolidIndicator(false);
		getmPagerTabs().setTypeface(null, Typeface.NORMAL);
	}
}
