/*
 * Title bar with a DotTextView on each side of a middle TextView, plus a divider, inflated from
 * common_title_view straight into this layout. init sets the defaults: a white background, black
 * middle and right text, 18sp middle text, a hidden divider, a left arrow image, and a dim on the
 * left item while it is pressed. The other methods forward to the three children. The middle-text
 * setters that take a CharSequence, String, color or size return this so calls can chain.
 */
package com.solrodor.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrodor.commonui.CommonUiUtil;
import com.solrodor.commonui.R;

public class TitleView extends RelativeLayout {

    private DotTextView mLeftView;
    private TextView mMidView;
    private DotTextView mRightView;
    private View mDividerView;
    private Context mContext;

    public TitleView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        // With this as root, the layout is attached here and the call returns this, so the lookups
        // search the whole title.
        View root = View.inflate(mContext, R.layout.common_title_view, this);
        mLeftView = (DotTextView) root.findViewById(R.id.left);
        mMidView = (TextView) root.findViewById(R.id.mid);
        mRightView = (DotTextView) root.findViewById(R.id.right);
        mDividerView = root.findViewById(R.id.divider);

        setBackgroundColor(CommonUiUtil.getColor(mContext, R.color.white));
        // Replaced by the 18sp set below, which is the size that takes effect.
        getmMidView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        getmMidView().setTextColor(CommonUiUtil.getColor(mContext, R.color.black));
        setRightTextColor(CommonUiUtil.getColor(mContext, R.color.black));
        getmDividerView().setVisibility(GONE);
        getmMidView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        setLeftTextBg(R.drawable.common_st_title_left_arrow);
        // Both branches return false, so the touch still reaches the click listener set by
        // setLeftClickListener.
        getmLeftView().setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    getmLeftView().setAlpha(0.2f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    getmLeftView().setAlpha(1.0f);
                } else {
                    return false;
                }
                return false;
            }
        });
    }

    public void disableTitleLeftBg() {
        mLeftView.disableTextBg();
    }

    public void disableTitleLeftText() {
        mLeftView.disableText();
    }

    public void disableTitleRightBg() {
        mRightView.disableTextBg();
    }

    public void disableTitleRightText() {
        mRightView.disableText();
    }

    public void enableTitleLeftBg() {
        mLeftView.enableTextBg();
    }

    public void enableTitleLeftText() {
        mLeftView.enableText();
    }

    public void enableTitleRightBg() {
        mRightView.enableTextBg();
    }

    public void enableTitleRightText() {
        mRightView.enableText();
    }

    public View getmDividerView() {
        return mDividerView;
    }

    public DotTextView getmLeftView() {
        return mLeftView;
    }

    public TextView getmMidView() {
        return mMidView;
    }

    public DotTextView getmRightView() {
        return mRightView;
    }

    public void setLeftClickListener(OnClickListener l) {
        mLeftView.setOnClickListener(l);
    }

    public void setLeftCount(int count) {
        mLeftView.setCount(count);
    }

    public void setLeftText(int resId) {
        mLeftView.setText(resId);
    }

    public void setLeftText(String text) {
        mLeftView.setText(text);
    }

    public void setLeftTextBg(int resId) {
        mLeftView.setTextBg(resId);
    }

    public void setLeftTextColor(int color) {
        mLeftView.setTextColor(color);
    }

    /**
     * The String overload below makes the same TextView call; a CharSequence argument keeps any
     * styling spans.
     */
    public TitleView setMidText(CharSequence text) {
        mMidView.setText(text);
        return this;
    }

    public TitleView setMidText(String text) {
        mMidView.setText(text);
        return this;
    }

    /**
     * Returns void, unlike the other middle-text setters, so it cannot be chained.
     */
    public void setMidText(int resId) {
        mMidView.setText(resId);
    }

    public TitleView setMidTextColor(int color) {
        mMidView.setTextColor(color);
        return this;
    }

    public TitleView setMidTextSize(float size) {
        // TextView.setTextSize(float) reads the value as sp.
        mMidView.setTextSize(size);
        return this;
    }

    public void setRightClickListener(OnClickListener l) {
        mRightView.setOnClickListener(l);
    }

    public void setRightCount(int count) {
        mRightView.setCount(count);
    }

    public void setRightText(int resId) {
        mRightView.setText(resId);
    }

    public void setRightText(String text) {
        mRightView.setText(text);
    }

    public void setRightTextBg(int resId) {
        mRightView.setTextBg(resId);
    }

    public void setRightTextColor(int color) {
        mRightView.setTextColor(color);
    }

}
