// Stand-in for SmartRefreshLayout's ClassicsHeader (com.scwang.smartrefresh, not served): only the
// members ClassicsCordovaHeader uses. A horizontal header with an arrow, a progress icon, a title
// line and a "last update" line; the title shows the pulling text until told otherwise.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ClassicsHeader extends LinearLayout {
    protected String mTextPulling = "下拉可以刷新";
    protected String mTextRelease = "释放立即刷新";
    protected String mTextRefreshing = "正在刷新...";
    protected String mTextFinish = "刷新完成";
    protected String mTextFailed = "刷新失败";
    protected boolean mEnableLastTime = true;
    protected int mFinishDuration = 500;
    protected TextView mTitleText;
    protected TextView mLastUpdateText;
    protected ImageView mArrowView;
    protected ImageView mProgressView;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        mArrowView = new ImageView(context);
        mProgressView = new ImageView(context);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        mTitleText = new TextView(context);
        mTitleText.setText(mTextPulling);
        mLastUpdateText = new TextView(context);
        texts.addView(mTitleText);
        texts.addView(mLastUpdateText);
        addView(mArrowView);
        addView(mProgressView);
        addView(texts);
        setDrawableSize(20);
    }

    /**
     * Sets the arrow and progress icon size, in dp.
     */
    public ClassicsHeader setDrawableSize(float dp) {
        int px = (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
        mArrowView.setLayoutParams(new LayoutParams(px, px));
        mProgressView.setLayoutParams(new LayoutParams(px, px));
        return this;
    }
}
