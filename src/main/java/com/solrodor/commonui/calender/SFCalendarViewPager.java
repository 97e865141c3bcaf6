/*
 * A ViewPager that can block swipes in one or both directions by filtering touch events before
 * ViewPager handles them. SFCalendarView sets the ScrollType on page changes; until then it is
 * RIGHT_ONLY. For a one-way type, a move in the blocked direction is consumed by returning true,
 * so the pager never sees it. Down, up and other non-move actions always pass through.
 */
package com.solrodor.commonui.calender;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SFCalendarViewPager extends ViewPager {

    /**
     * X of the last touch passed on to the pager; blocked moves leave it unchanged.
     */
    private float beforeX;

    private ScrollType scrollType = ScrollType.RIGHT_ONLY;

    public SFCalendarViewPager(Context context) {
        super(context);
    }

    public SFCalendarViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (scrollType == ScrollType.BOTH) {
            return super.dispatchTouchEvent(ev);
        } else if (scrollType == ScrollType.RIGHT_ONLY) {
            // Example: a down at x=100 then a move to 80 gives -20 and is consumed with beforeX
            // still 100; a move to 110 then gives +10 and passes, setting beforeX to 110.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    beforeX = ev.getX();
                    return super.dispatchTouchEvent(ev);
                case MotionEvent.ACTION_MOVE:
                    float currentX = ev.getX();
                    float test = currentX - beforeX;
                    // A finger moving left, which in ViewPager brings in the next page, is blocked
                    // here.
                    if (test < 0) {

                    } else {
                        beforeX = ev.getX();
                        return super.dispatchTouchEvent(ev);
                    }
                    return true;
            }
            return super.dispatchTouchEvent(ev);
        } else if (scrollType == ScrollType.LEFT_ONLY) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    beforeX = ev.getX();
                    return super.dispatchTouchEvent(ev);
                case MotionEvent.ACTION_MOVE:
                    float currentX = ev.getX();
                    float test = currentX - beforeX;
                    // Mirror of RIGHT_ONLY: a finger moving right, which brings in the previous
                    // page, is consumed.
                    if (test > 0) {

                    } else {
                        beforeX = ev.getX();
                        return super.dispatchTouchEvent(ev);
                    }
                    return true;
            }
            return super.dispatchTouchEvent(ev);
        } else if (scrollType == ScrollType.NONE) {
            // Moves are consumed so the pager cannot scroll; taps still reach the child pages.
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                return true;
            }
            return super.dispatchTouchEvent(ev);
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Only delegates to ViewPager.
        super.setOnPageChangeListener(listener);
    }

    public void setScrollType(ScrollType type) {
        scrollType = type;
    }

    public enum ScrollType {
        /**
         * 不可以滑动
         */
        NONE,
        /**
         *都可以滑动
         */
        BOTH,
        /**
         * 仅可以左滑
         */
        LEFT_ONLY,
        /**
         * 仅可以右滑
         */
        RIGHT_ONLY

    }

}
