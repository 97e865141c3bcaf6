/*
 * Wraps a CalendarRangeView in a PopupWindow that fills the width and wraps its height. The
 * constructor inflates the popup layout and finds the calendar right away, so the setters that
 * forward to CalendarRangeView can be called before showing. Tapping the background view inside
 * the content dismisses the popup. show() drops it below the stored anchor, while the other two
 * show methods place it at a location in the given view's window.
 */
package com.pelverix.android.common.ui.calender.rangeselect;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelverix.android.common.ui.R;

public class CalendarRangePopWindow {
    private Context mContext;

    private View mAnchor;

    private PopupWindow mPopupWindow;

    private View mContentView;

    private View mClickBgView;

    private CalendarRangeView mCalendarRangeView;

    public CalendarRangePopWindow(Context context, View anchor) {
        mContext = context;
        mAnchor = anchor;
        init();
    }

    public void show() {
        try {
            // Any exception is printed and swallowed, so a failed show leaves the popup hidden
            // without telling the caller.
            mPopupWindow.showAsDropDown(mAnchor, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show(View anchor) {
        // Gravity 0 with zero offsets puts the popup at the top-left of the anchor's window.
        show(anchor, 0, 0, 0);
    }

    public void show(View anchor, int gravity, int x, int y) {
        // Unlike show(), this call is not wrapped in try, so its exceptions reach the caller.
        mPopupWindow.showAtLocation(anchor, gravity, x, y);
    }

    public PopupWindow getPopWindow() {
        return mPopupWindow;
    }

    public void dismiss() {
        try {
            // Exceptions are printed and swallowed, as in show().
            mPopupWindow.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    /**
     * 设置当前选中日期
     * 
     * @param startYear
     * @param startMonth 0~11 The month that was set with calendar, 0-11
     *            for January to December.
     * @param startDay
     * @param endYear
     * @param endMonth 0~11 The month that was set with calendar, 0-11
     *            for January to December.
     * @param endDay
     */
    public void setSelectedDate(int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {
        // Months are 0-based here, as in java.util.Calendar, and are passed through unchanged.
        mCalendarRangeView.setSelectedDate(startYear, startMonth, startDay, endYear, endMonth, endDay);
    }

    /**
     * 设置服务器当前日期
     * 
     * @param year
     * @param month 0~11 The month that was set with calendar,
     *            0-11 for January to December.
     * @param date
     */
    public void setServerToday(int year, int month, int date) {
        mCalendarRangeView.setServerToday(year, month, date);
    }

    /**
     * 设置可选择区间
     * 
     * @param minDateBucket
     * @param maxDateBucket
     */
    public void setEnableDateBucket(long minDateBucket, long maxDateBucket) {
        // Values are forwarded unchanged; their units are whatever CalendarRangeView expects.
        mCalendarRangeView.setEnableDateBucket(minDateBucket, maxDateBucket);
    }

    /**
     * 起始和终止可选最大间隔
     */
    public void setMaxRange(int maxRange) {
        mCalendarRangeView.setMaxRange(maxRange);
    }

    /**
     * 设置日历选择事件
     * 
     * @param calendarRangeSelectListener
     */
    public void setOnCalendarRangeSelectListener(CalendarRangeView.OnCalendarRangeSelectListener calendarRangeSelectListener) {
        mCalendarRangeView.setOnCalendarRangeSelectListener(calendarRangeSelectListener);
    }

    /**
     * Attached to the background view in the popup layout, so a tap on that area closes the popup.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            dismiss();
        }

    };

    private void init() {
        initUI();
    }

    private void initUI() {
        mPopupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 0xFFFFFF has zero alpha, so this background drawable is fully transparent.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFF));
        // Focusable lets the popup take key events such as back, which dismisses it.
        mPopupWindow.setFocusable(true);
        // Outside touches do not dismiss it; the popup closes through the background view, the
        // back key or dismiss().
        mPopupWindow.setOutsideTouchable(false);
        mContentView = View.inflate(mContext, R.layout.common_calendar_range_popup, null);
        mPopupWindow.setContentView(mContentView);
        mPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        mClickBgView = mContentView.findViewById(R.id.calendar_pop_bg);
        mClickBgView.setOnClickListener(mOnClickListener);
        // The cast requires calendar_pop_calendar in common_calendar_range_popup to be a
        // CalendarRangeView.
        mCalendarRangeView = (CalendarRangeView)mContentView.findViewById(R.id.calendar_pop_calendar);
        mCalendarRangeView.setFocusable(true);
    }
}
