/*
 * A ViewPager that filters touch events so swipes can be limited to one direction or blocked
 * entirely. The owning view picks the mode with setScrollType after each page change. Moves in a
 * blocked direction are consumed before the ViewPager sees them; taps and allowed moves pass
 * through.
 */
package com.solrodor.commonui.calender.rangeselect;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SFCalendarRangeViewPager extends ViewPager {

    public enum ScrollType {
        NONE,
        BOTH,
        LEFT_ONLY,
        RIGHT_ONLY
    }

    /**
     * RIGHT_ONLY is the default because the calendar opens on the today month, which is the last
     * page.
     */
    private ScrollType scrollType = ScrollType.RIGHT_ONLY;

    public SFCalendarRangeViewPager(Context context) {
        super(context);
    }

    public SFCalendarRangeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * X of the last touch that was passed to the ViewPager; blocked moves do not update it.
     */
    private float beforeX;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (scrollType == ScrollType.BOTH) {
            return super.dispatchTouchEvent(ev);
        } else if (scrollType == ScrollType.RIGHT_ONLY) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    beforeX = ev.getX();
                    return super.dispatchTouchEvent(ev);
                case MotionEvent.ACTION_MOVE:
                    // A move to a smaller x is consumed, and beforeX keeps its old value. For
                    // example, a down at 100 and a move to 90 are blocked; a later move to 120
                    // passes and sets beforeX to 120.
                    if (ev.getX() - beforeX < 0) {
                        return true;
                    }
                    beforeX = ev.getX();
                    return super.dispatchTouchEvent(ev);
                default:
                    return super.dispatchTouchEvent(ev);
            }
        } else if (scrollType == ScrollType.LEFT_ONLY) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    beforeX = ev.getX();
                    return super.dispatchTouchEvent(ev);
                case MotionEvent.ACTION_MOVE:
                    // The mirror case: a move to a larger x is consumed, so the finger can only
                    // drag toward later pages.
                    if (ev.getX() - beforeX > 0) {
                        return true;
                    }
                    beforeX = ev.getX();
                    return super.dispatchTouchEvent(ev);
                default:
                    return super.dispatchTouchEvent(ev);
            }
        } else if (scrollType == ScrollType.NONE) {
            // NONE consumes moves only, so taps still reach the day cells inside the pages.
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                return true;
            }
        }
        // NONE events other than moves, and any unmatched type, reach the ViewPager unchanged.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // The override only forwards the listener to ViewPager.
        super.setOnPageChangeListener(listener);
    }

    public void setScrollType(ScrollType scrollType) {
        this.scrollType = scrollType;
    }
}
