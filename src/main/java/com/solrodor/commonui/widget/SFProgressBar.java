/*
 * Inflates widge_sf_progress_bar into this layout and pairs its ProgressBar with a percentage
 * label. setProgress updates both, and the label starts GONE.
 */
package com.solrodor.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrodor.commonui.R;

/**
 * 共通进度条，可显示当前进度百分比
 */
public class SFProgressBar extends RelativeLayout {

    private ProgressBar mProgressBar = null;
    private TextView mProgressTxt = null;
    private final static float PROGRESS_MAX = 100.0f;

    public SFProgressBar(Context context) {
        super(context);
        initProgressBar(context);
    }

    public SFProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProgressBar(context);
    }

    public SFProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initProgressBar(context);
    }

    /**
     * 初始化进度条
     * 
     * @param context
     */
    private void initProgressBar(Context context) {
        View root = View.inflate(context, R.layout.widge_sf_progress_bar, null);
        mProgressBar = (ProgressBar) root.findViewById(R.id.downloadProgress);
        mProgressTxt = (TextView) root.findViewById(R.id.progressTxt);
        mProgressTxt.setVisibility(View.GONE);
        // No LayoutParams are passed, so the inflated root gets this layout's defaults rather than
        // the ones in its XML.
        addView(root);
    }

    /**
     * 设置显示进度
     * 
     * @param progress
     */
    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
        // The label shows the value as given with a percent sign, for example 45 as "45%". It is
        // not clamped, so 120 reads "120%".
        mProgressTxt.setText(progress + "%");
    }
}
