/*
 * Customises a SmartRefreshLayout classic pull-to-refresh header so it shows only one line of
 * small dark text, with no arrow, progress spinner or last-update time. Callers run initHeader
 * after construction to apply this look, then setTitleText to put the same text on every refresh
 * state at once.
 */
package com.pelverix.android.webcontainer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.scwang.smartrefresh.layout.header.ClassicsHeader;

public class ClassicsCordovaHeader extends ClassicsHeader {
    public ClassicsCordovaHeader(Context context) {
        super(context);
    }

    public ClassicsCordovaHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClassicsCordovaHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }

    /**
     * Needs the superclass constructor to have created the child views first; any throwable is
     * printed and swallowed, so the steps before the failing one stay applied.
     */
    public void initHeader(Context context) {
        try {
            mEnableLastTime = false;
            mTextPulling = "此网页由 xx 提供";
            mTextRelease = "此网页由 xxx 提供";
            mTextRefreshing = "此网页由 xx 提供";
            mTextFinish = "此网页由 xx 提供";
            mTextFailed = "           ";
            mLastUpdateText.setVisibility(View.INVISIBLE);
            mFinishDuration = 5;
            mTitleText.setTextColor(Color.parseColor("#111111"));
            mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            mArrowView.setVisibility(View.INVISIBLE);
            mProgressView.setVisibility(View.INVISIBLE);
            // Shrinks the arrow and progress drawables to zero so the hidden icons leave no gap
            // beside the title.
            setDrawableSize(0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * One string feeds all five states, so the text no longer changes between pulling, release,
     * refreshing, finish and failure; setText also updates the visible title now instead of
     * waiting for the next state change.
     */
    public void setTitleText(String titleText) {
        try {
            mTextPulling = titleText;
            mTextRelease = titleText;
            mTextRefreshing = titleText;
            mTextFinish = titleText;
            mTextFailed = titleText;
            mTitleText.setText(titleText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
