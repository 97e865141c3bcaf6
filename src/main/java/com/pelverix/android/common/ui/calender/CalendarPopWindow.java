/*
 * Shows a CalendarView in a full-width dropdown popup and passes setup calls and listeners through
 * to it. The constructor inflates the popup layout straight away, so every setter and show method
 * can be used as soon as the constructor returns. Tapping the background view around the calendar
 * dismisses the popup. The clear flag must be given to the constructor, because it reaches the
 * calendar only while the layout is built.
 */
package com.pelverix.android.common.ui.calender;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelverix.android.common.ui.R;

public class CalendarPopWindow {

    private PopupWindow mPopupWindow;
    private Context mContext;
    private View mContentView;
    private CalendarView mCalendarView;
    private View mAnchor;
    private CalendarView.OnSFCalendarClickListener mOnSFCalendarClickListener;
    /**
     * Read by initUI, so the three-argument constructor assigns it before calling init().
     */
    private boolean needClear = false;
    /**
     * Background area of the inflated layout; its click listener closes the popup.
     */
    private View mClickBgView;

    public CalendarPopWindow(Context mContext, View anchor) {
        this.mContext = mContext;
        mAnchor = anchor;
        init();
    }

    public CalendarPopWindow(Context mContext, View anchor, boolean needClear) {
        this.mContext = mContext;
        mAnchor = anchor;
        this.needClear = needClear;
        init();
    }

    /**
     * Drops the popup below the anchor with no offset; any exception is printed and swallowed, so
     * the caller never sees an error.
     */
    public void show() {
        try {
            mPopupWindow.showAsDropDown(mAnchor, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes gravity 0 and zero offsets to the four-argument overload.
     */
    public void show(View parent) {
        show(parent, 0, 0, 0);
    }

    /**
     * Unlike show() and dismiss(), this does not catch exceptions from showAtLocation, so they
     * reach the caller.
     */
    public void show(View parent, int gravity, int x, int y) {
        mPopupWindow.showAtLocation(parent, gravity, x, y);
    }

    public PopupWindow getPopWindow() {
        return mPopupWindow;
    }

    public void dismiss() {
        try {
            mPopupWindow.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void setSelectedDate(int year, int month, int day) {
        mCalendarView.setSelectedDate(year, month, day);
    }

    public void setServerToday(int year, int month, int day) {
        mCalendarView.setServerToday(year, month, day);
    }

    public void setEnableDateBucket(long startTime, long endTime) {
        mCalendarView.setEnableDateBucket(startTime, endTime);
    }

    /**
     * Listeners accumulate rather than replace each other, and the calendar ignores one that is
     * already registered.
     */
    public void setOnCalendarSelectedListener(CalendarAdapter.OnCalendarSelectedListener listener) {
        mCalendarView.addOnCalendarSelectedListener(listener);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        mPopupWindow.setOnDismissListener(listener);
    }

    private void init() {
        initUI();
    }

    /**
     * 初始化界面
     */
    private void initUI() {
        mPopupWindow = new PopupWindow(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        //popWindow背景
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        // Focusable lets the popup take input focus while it is shown; taps outside the popup
        // window are not delivered to it, so closing by tap goes through the background view.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);

        mContentView = View.inflate(mContext, R.layout.common_calendar_popup, null);
        mPopupWindow.setContentView(mContentView);
        //设置动画
        mPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation);

        mClickBgView = mContentView.findViewById(R.id.calendar_pop_bg);
        mClickBgView.setOnClickListener(mOnClickListener);

        mCalendarView = (CalendarView) mContentView.findViewById(R.id.calendar_pop_calendar);
        mCalendarView.setFocusable(true);
        mCalendarView.setClearEnable(needClear);

        if (mOnSFCalendarClickListener != null) {
            mCalendarView.setOnSFCalendarClickListener(mOnSFCalendarClickListener);
        }
    }

    public void setOnSFCalendarClickListener(CalendarView.OnSFCalendarClickListener onSFCalendarClickListener) {
        mOnSFCalendarClickListener = onSFCalendarClickListener;
        // The calendar already exists once the constructor has run, so the listener is passed on
        // at once as well as kept in the field.
        if (mCalendarView != null) {
            mCalendarView.setOnSFCalendarClickListener(mOnSFCalendarClickListener);
        }
    }

    /**
     * A field initialiser runs before the constructor body, so this is non-null by the time initUI
     * attaches it to the background view.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
}
