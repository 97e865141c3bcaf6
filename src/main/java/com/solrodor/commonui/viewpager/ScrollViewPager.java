/*
 * A ViewPager whose swiping can be switched off at run time: while mScrollble is false, both touch
 * hooks return false without reaching the ViewPager, so drags are neither taken from child views
 * nor turn the page.
 */
package com.solrodor.commonui.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollViewPager extends ViewPager {

    /**
     * Starts true, so paging works until setScrollble(false) is called; it can be toggled again at
     * any time.
     */
    private boolean mScrollble = true;

    public ScrollViewPager(Context context) {
        super(context);
    }

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent) {
        if(mScrollble) {
            return super.onInterceptTouchEvent(paramMotionEvent);
        } else {
            return false;
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        if(mScrollble) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }

    }

    /**
     * 设置是否支持滚动
     *
     * @param scrollble
     */
    public void setScrollble(boolean scrollble) {
        this.mScrollble = scrollble;
    }

}
