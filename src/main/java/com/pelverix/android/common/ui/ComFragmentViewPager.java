/*
 * Tab pager that applies a fixed tab-strip style on top of BaseFragmentViewPager. Both
 * constructors run init after the base constructor, so getmPagerTabs must already return the strip
 * at that point.
 */
package com.pelverix.android.common.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.pelverix.android.common.ui.viewpager.BaseFragmentViewPager;

/**
 * 通用选项卡显示控件
 *
 */
public class ComFragmentViewPager extends BaseFragmentViewPager {

	public ComFragmentViewPager(Context context) {
		super(context);
		init();
	}

	public ComFragmentViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		getmPagerTabs().setIndicatorColor(CommonUiUtil.getColor(mContext, R.color.red));
		// The indicator and underline heights go in as raw numbers, while the text size and
		// paddings are converted from sp and dp to pixels first.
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
		getmPagerTabs().setTypeface(null, Typeface.NORMAL);
	}
}
