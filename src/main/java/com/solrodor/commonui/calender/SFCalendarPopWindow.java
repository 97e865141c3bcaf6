/*
 * Wraps an SFCalendarView in a full-width PopupWindow whose content is inflated once in the
 * constructor, so every setter here forwards straight to the calendar view or to the window built
 * there. Callers construct it, set the range, dates and listeners, then call one of the show
 * overloads. Tapping the layout's background view or calling dismiss closes the window. The clear
 * option must be chosen at construction time because it is handed to the calendar during
 * inflation.
 */
package com.solrodor.commonui.calender;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.solrodor.commonui.R;

public class SFCalendarPopWindow {

    private PopupWindow mPopupWindow;
    private Context mContext;
    private View mAnchor;
    private View mContentView;
    private SFCalendarView mSFCalendarView;
    private View mClickBgView;
    private boolean needClear=false;
    private SFCalendarView.OnSFCalendarClickListener mOnSFCalendarClickListener;

    public SFCalendarPopWindow(Context context, View anchor) {
        mContext = context;
        mAnchor = anchor;
        init();
    }

    /**
     * needClear is assigned before init() because initUI passes it to setClearEnable; the
     * two-argument constructor leaves it false.
     */
    public SFCalendarPopWindow(Context context, View anchor,boolean needClear) {
        mContext = context;
        mAnchor = anchor;
        this.needClear=needClear;
        init();
    }

    private void init() {
        initUI();
    }


    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initUI attaches it to the background view.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private void initUI() {
        // 创建弹窗
        mPopupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        // A fully transparent ColorDrawable gives the window a background while drawing nothing
        // over the content's own look.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
        // A focusable popup receives key events, such as back, while it is shown.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);

        // 内容视图

        mContentView = View.inflate(mContext, R.layout.common_calendar_popup, null);
        mPopupWindow.setContentView(mContentView);

        // 动画弹出
        mPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        // Taps on this background view, not on the calendar, close the popup.
        mClickBgView = mContentView.findViewById(R.id.calendar_pop_bg);
        mClickBgView.setOnClickListener(mOnClickListener);
        mSFCalendarView = (SFCalendarView)mContentView.findViewById(R.id.calendar_pop_calendar);
        mSFCalendarView.setFocusable(true);
        mSFCalendarView.setClearEnable(needClear);
        if (mOnSFCalendarClickListener != null) {
            mSFCalendarView.setOnSFCalendarClickListener(mOnSFCalendarClickListener);
        }

    }

    public void dismiss() {
        // Exceptions from the window are printed and swallowed, so callers can call dismiss
        // without a guard.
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

    public void setEnableDateBucket(long startTime, long endTime) {
        mSFCalendarView.setEnableDateBucket(startTime, endTime);
    }

    public void setOnCalendarSelectedListener(SFCalendarAdapter.OnCalendarSelectedListener onCalendarSelectedListener) {
        mSFCalendarView.addOnCalendarSelectedListener(onCalendarSelectedListener);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        mPopupWindow.setOnDismissListener(onDismissListener);
    }

    public void setOnSFCalendarClickListener(SFCalendarView.OnSFCalendarClickListener onSFCalendarClickListener) {
        // Stored as well as forwarded; mSFCalendarView is created in the constructor, so the
        // calendar gets the listener at once.
        mOnSFCalendarClickListener = onSFCalendarClickListener;
        if (mSFCalendarView != null) {
            mSFCalendarView.setOnSFCalendarClickListener(mOnSFCalendarClickListener);
        }
    }

    public void setSelectedDate(int year, int month, int day) {
        mSFCalendarView.setSelectedDate(year, month, day);
    }

    public void setServerToday(int year, int month, int day) {
        mSFCalendarView.setServerToday(year, month, day);
    }


    public void show() {
        try {
            // Drops down from the anchor's bottom-left corner with no offset.
            mPopupWindow.showAsDropDown(mAnchor, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show(View root) {
        // Gravity 0 is Gravity.NO_GRAVITY, so with zero offsets the window goes to the top-left of
        // root's window.
        show(root,0,0,0);
    }

    public void show(View root,int gravity,int x,int y) {
        // Unlike show(), exceptions here are not caught.
        mPopupWindow.showAtLocation(root,gravity,x,y);
    }
}
