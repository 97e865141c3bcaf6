/*
 * A ViewPager that can limit swiping to one direction, or block it entirely, by filtering touch
 * events before the standard pager handles them. The direction is chosen with setScrollType, which
 * CalendarView calls on each page change; until that first call RIGHT_ONLY applies.
 */
package com.pelverix.android.common.ui.calender;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 继承ViewPager，可限制滑动方向
 */

public class CalendarViewPager extends ViewPager {

    /**
     * X of the last accepted touch point; moves are measured from here.
     */
    private float beforeX;
    private ScrollType scrollType = ScrollType.RIGHT_ONLY;

    public CalendarViewPager(Context context) {
        super(context);
    }

    public CalendarViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        super.setOnPageChangeListener(listener);
    }

    //自定义的触摸事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (scrollType == ScrollType.BOTH) {
            return super.dispatchTouchEvent(event);
        }

        if (scrollType == ScrollType.RIGHT_ONLY) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    beforeX = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE: {
                    // Delta since the last accepted point; a blocked move does not update beforeX,
                    // so the delta builds up. E.g. down at 100, a move to 90 gives -10 and is
                    // eaten, then a move to 120 gives +20 and is passed on.
                    float s = event.getX() - beforeX;
                    if (s < 0) {  //向左滑动 s小于0
                        // Returning true without calling super consumes the move, so neither the
                        // pager nor its children see a leftward drag, and the pager cannot move to
                        // a later page.
                        return true;
                    }
                    beforeX = event.getX();
                }
                break;
            }
            return super.dispatchTouchEvent(event);
        }

        if (scrollType == ScrollType.LEFT_ONLY) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    beforeX = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE: {
                    float s = event.getX() - beforeX;
                    // Mirror of RIGHT_ONLY: rightward drags, which would lead to earlier pages,
                    // are consumed.
                    if (s > 0) {  //向右滑动 s大于0
                        return true;
                    }
                    beforeX = event.getX();
                }
                break;
            }
            return super.dispatchTouchEvent(event);
        }

        if (scrollType == ScrollType.NONE) {
            // Moves are consumed so the pager cannot scroll; other touches, such as taps,
            // still reach the child views inside the pager while the type is NONE.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                return true; //不滚动
            }
            return super.dispatchTouchEvent(event);
        }

        // Reached only when the type is null, in which case touches pass through unchanged.
        return super.dispatchTouchEvent(event);
    }

    public void setScrollType(ScrollType type) {
        this.scrollType = type;
    }

    public enum ScrollType {
        NONE, BOTH, LEFT_ONLY, RIGHT_ONLY
    }

}
