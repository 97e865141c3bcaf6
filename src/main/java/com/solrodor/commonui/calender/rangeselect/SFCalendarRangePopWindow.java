/*
 * Wraps a PopupWindow whose content is a range-calendar view plus a clickable background area that
 * dismisses it. The constructor builds the whole window immediately, and the setters forward
 * configuration straight to the embedded SFCalendarRangeView. show() drops the window below the
 * anchor given at construction, while the other show overloads place it at an explicit position in
 * a parent.
 */
package com.solrodor.commonui.calender.rangeselect;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.solrodor.commonui.R;

public class SFCalendarRangePopWindow {
	private Context mContext;
	private PopupWindow mPopupWindow;
	private View mContentView;
	private View mAnchor;
	private View mClickBgView;
	private SFCalendarRangeView mSFCalendarRangeView;

	public SFCalendarRangePopWindow(Context context, View anchor) {
		this.mContext = context;
		this.mAnchor = anchor;
		init();
	}

	private void init() {
		initUI();
	}

	private void initUI() {
		// Full width, with the height sized to the inflated content.
		mPopupWindow = new PopupWindow(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// This colour literal has a zero alpha byte, so the background draws nothing and the
		// content layout provides the visible look.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
		// Focusable, so the popup takes key focus while shown.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(false);
		mContentView = View.inflate(mContext, R.layout.common_calendar_range_popup, null);
		mPopupWindow.setContentView(mContentView);
		mPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
		
		mClickBgView = mContentView.findViewById(R.id.calendar_pop_bg);
		// Tapping the background area closes the popup through dismiss.
		mClickBgView.setOnClickListener(mOnClickListener);
		mSFCalendarRangeView = (SFCalendarRangeView) mContentView
				.findViewById(R.id.calendar_pop_calendar);
		mSFCalendarRangeView.setFocusable(true);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	public void dismiss() {
		// Exceptions are caught and printed here and in show(), so a failed dismiss or drop-down
		// never reaches the caller.
		try {
			mPopupWindow.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public PopupWindow getPopWindow() {
		return mPopupWindow;
	}

	public boolean isShowing() {
		return mPopupWindow.isShowing();
	}

	public void setEnableDateBucket(long minTimeMillis, long maxTimeMillis) {
		mSFCalendarRangeView.setEnableDateBucket(minTimeMillis, maxTimeMillis);
	}

	public void setMaxRange(int maxRange) {
		mSFCalendarRangeView.setMaxRange(maxRange);
	}

	public void setOnCalendarRangeSelectListener(
			SFCalendarRangeView.OnCalendarRangeSelectListener onCalendarRangeSelectListener) {
		mSFCalendarRangeView
				.setOnCalendarRangeSelectListener(onCalendarRangeSelectListener);
	}

	public void setSelectedDate(int startYear, int startMonth, int startDay,
			int endYear, int endMouth, int endDay) {
		mSFCalendarRangeView.setSelectedDate(startYear, startMonth, startDay,
				endYear, endMouth, endDay);
	}
	
	public void setServerToday(int year, int month, int day){
		
		mSFCalendarRangeView.setServerToday(year, month, day);
	}

	public void show() {
		try {
			// Placed directly under mAnchor with no offset.
			mPopupWindow.showAsDropDown(mAnchor, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void show(View parent) {
		// Uses gravity 0 with zero offsets.
		show(parent, 0, 0, 0);
	}

	public void show(View parent, int gravity, int x, int y) {
		// Unlike show(), this call is not wrapped in a try, so failures here propagate to the
		// caller.
		mPopupWindow.showAtLocation(parent, gravity, x, y);
	}
}
