package com.solrodor.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.ScrollView;

public class MaxHeightListView extends ListView {

    /**
     * Defaults to -1, so until setMaxListViewHeight is called the list keeps its parent's height
     * spec.
     */
    private int mMaxListViewHeight = -1;

    public MaxHeightListView(Context context) {
        super(context);
    }

    public MaxHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getListViewHeight() {
        return mMaxListViewHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any value of 0 or more caps the height; a negative value, the default, keeps the
        // parent's spec.
        super.onMeasure(widthMeasureSpec, (mMaxListViewHeight > -1) ? MeasureSpec.makeMeasureSpec(mMaxListViewHeight, MeasureSpec.AT_MOST) : heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Walks up the ancestors to the nearest enclosing ScrollView, if any.
        ViewParent viewGroup = getParent();
        while (viewGroup != null && !(viewGroup instanceof ScrollView)) {
            viewGroup = viewGroup.getParent();
        }

        if (viewGroup instanceof ScrollView) {
            viewGroup.requestDisallowInterceptTouchEvent(true);
        }

        return super.onTouchEvent(ev);
    }

    public void setMaxListViewHeight(int maxListViewHeight) {
        mMaxListViewHeight = maxListViewHeight;
    }
}
