/*
 * A ViewPager whose paging by touch can be switched off. While the flag is false, both touch
 * handlers return false without calling the pager's own handling, so a swipe cannot start or
 * continue a page change.
 */
package com.pelverix.android.common.ui.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可控制滑动的ViewPager
 */
public class ScrollViewPager extends ViewPager {

    /**
     * 是否可以滑动标识 默认是可以滑动的
     */
    private boolean mScrollble = true;

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewPager(Context context) {
        super(context);
    }

    /**
     * 设置是否可以滑动
     * 
     * @param scrollble 是否可以滑动
     */
    public void setScrollble(boolean scrollble) {
        mScrollble = scrollble;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for a down event means this view declines the gesture. The rest of that
        // gesture is then not delivered here.
        if (mScrollble) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Not intercepting lets touches reach the current page's children instead of being claimed
        // for a swipe.
        if (mScrollble) {
            return super.onInterceptTouchEvent(event);
        } else {
            return false;
        }
    }
}
