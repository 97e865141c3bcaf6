package com.pelverix.android.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * @Title: 列表最大高度
 * @Package com.pelverix.android.common.ui.widget
 */
public class MaxHeightListView extends ListView {

	/** listview最大高度 */
	private int		mMaxListViewHeight = -1;

	public int getListViewHeight() {
		return mMaxListViewHeight;
	}

	public void setMaxListViewHeight(int maxHeight) {
		mMaxListViewHeight = maxHeight;
	}

	public MaxHeightListView(Context context) {
		super(context);
	}

	public MaxHeightListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MaxHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A value above -1 caps the height as an AT_MOST spec. The field defaults to -1, so the
		// height is not capped until a maximum is set.
		super.onMeasure(widthMeasureSpec, mMaxListViewHeight > -1 ? MeasureSpec.makeMeasureSpec(mMaxListViewHeight, MeasureSpec.AT_MOST) : heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Assumes the list has at least three ancestor levels. If one of them is missing,
		// getParent returns null and this throws. When a ScrollView is three levels up, it is
		// stopped from taking over this list's scrolling.
		ViewParent viewGroup = getParent().getParent().getParent();
		if (viewGroup instanceof ScrollView) {
			viewGroup.requestDisallowInterceptTouchEvent(true);
		}
		return super.onTouchEvent(ev);
	}

}
