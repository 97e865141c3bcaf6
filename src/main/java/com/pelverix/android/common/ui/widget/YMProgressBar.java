/*
 * A RelativeLayout that wraps an inflated ProgressBar and a percentage label; setProgress updates
 * both, while the label starts hidden.
 */
package com.pelverix.android.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelverix.android.common.ui.R;

/**
 * 进度条
 */
public class YMProgressBar extends RelativeLayout {

	public YMProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initProgressBar(context);
	}

	public YMProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initProgressBar(context);
	}

	public YMProgressBar(Context context) {
		super(context);
		this.initProgressBar(context);
	}

	private ProgressBar mProgressBar = null;
	private TextView mProgressTxt = null;

	// 最大进度条值
	private static final float PROGRESS_MAX = 100f;

	/**
	 * 初始化进度条布局
	 */
	private void initProgressBar(Context context) {
		// The layout is inflated without a parent and then added, so it gets this layout's default
		// wrap-content params rather than its root's own layout attributes.
		View rootView = View.inflate(context, R.layout.widge_sf_progress_bar, null);
		mProgressBar = (ProgressBar) rootView.findViewById(R.id.downloadProgress);
		mProgressTxt = (TextView) rootView.findViewById(R.id.progressTxt);
		mProgressTxt.setVisibility(View.GONE);
		addView(rootView);
	}

	/**
	 * 设置进度条百分比
	 */
	public void setProgress(int percent) {
		mProgressBar.setProgress(percent);
		// The ProgressBar clamps the value to its range, but the label shows it unchanged; for
		// example, 42 gives "42%".
		mProgressTxt.setText(percent + "%");
	}

}
