/*
 * Extends ViewPager so that a ScrollType can block swipes in one or both directions by consuming
 * touch moves before the pager handles them. The owning view changes the type as pages change, and
 * it starts as RIGHT_ONLY.
 */
package com.pelverix.android.common.ui.calender.rangeselect;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 重写viewpager
 */
public class CalendarRangeViewPager extends ViewPager
{
    private ScrollType scrollType = ScrollType.RIGHT_ONLY;
    /**
     * X of the last event let through. Each allowed move updates it, so direction is judged move
     * by move, not from the down point.
     */
    private float beforeX;

    public CalendarRangeViewPager(Context context)
    {
        super(context);
    }

    public CalendarRangeViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener)
    {
        super.setOnPageChangeListener(listener);
    }

    public void setScrollType(ScrollType scrollType)
    {
        this.scrollType = scrollType;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (scrollType == ScrollType.BOTH)
        {
            return super.dispatchTouchEvent(ev);
        }
        else if (scrollType == ScrollType.RIGHT_ONLY)
        {
            switch (ev.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    beforeX = ev.getX();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // A negative change is a leftward finger move, which in a ViewPager moves
                    // toward the next page. Returning true consumes it so neither the pager nor
                    // its children see it, and beforeX stays at the last allowed X.
                    if (ev.getX() - beforeX < 0)
                    {
                        return true;
                    }
                    beforeX = ev.getX();
                    break;
                default:
                    break;
            }
            return super.dispatchTouchEvent(ev);
        }
        else if (scrollType == ScrollType.LEFT_ONLY)
        {
            switch (ev.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    beforeX = ev.getX();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // The mirror case: a rightward move, toward the previous page, is consumed.
                    if (ev.getX() - beforeX > 0)
                    {
                        return true;
                    }
                    beforeX = ev.getX();
                    break;
                default:
                    break;
            }
            return super.dispatchTouchEvent(ev);
        }
        else if (scrollType == ScrollType.NONE)
        {
            // NONE swallows moves only, so taps still reach the day cells inside the pages.
            if (ev.getAction() == MotionEvent.ACTION_MOVE)
            {
                return true;
            }
        }
        // BOTH, and any non-move event under NONE, reach the pager unchanged.
        return super.dispatchTouchEvent(ev);
    }

    public enum ScrollType
    {
        NONE, BOTH, LEFT_ONLY, RIGHT_ONLY
    }
}
