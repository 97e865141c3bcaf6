/*
 * Hosts a pull-to-refresh scroll view with a full-size error label and a centered loading label,
 * all three hidden at first. The caller puts content in with setContentView, shows the loading
 * label, then calls refresh(isError) to reveal either the scroll view or the error label; there is
 * no empty state here. refresh leaves the loading label alone, so hideLoading must be called
 * separately.
 */
package com.pelverix.android.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelverix.android.common.ui.pulltorefresh.PullToRefreshScrollView;

public class LoadingScrollViewPull extends RelativeLayout {

	private PullToRefreshScrollView mScrollView;
	private View				    mLoadingView;
	private View				    mErrorView;
	protected Context				mContext;

	public LoadingScrollViewPull(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public LoadingScrollViewPull(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public void setContentView(View view) {
		// Content goes inside the pull-to-refresh view rather than into this layout.
		mScrollView.addView(view);
	}

	public PullToRefreshScrollView getScrollView() {
		return mScrollView;
	}

	public void showLoading() {
		// Skipped while a pull refresh runs; otherwise the error label is hidden, but the scroll
		// view keeps whatever visibility it had.
		if (!mScrollView.isRefreshing()) {
			mLoadingView.setVisibility(View.VISIBLE);
			mErrorView.setVisibility(View.INVISIBLE);
		}
	}

	public void hideLoading() {
		mLoadingView.setVisibility(View.INVISIBLE);
	}

	/**
	 * false shows the scroll view and hides the error label; true does the reverse.
	 */
	public void refresh(boolean isError) {
		if (isError) {
			showErrorView();
		} else {
			showScrollView();
		}
	}

	public View createLoadingView() {
		TextView textView = createTextView();
		textView.setText("loading");
		return textView;
	}

	public View createErrorView() {
		TextView textView = createTextView();
		textView.setText("error");
		return textView;
	}

	private void init() {
		mScrollView = new PullToRefreshScrollView(mContext);
		LayoutParams listViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mScrollView, listViewParams);

		mErrorView = createErrorView();
		LayoutParams errorViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mErrorView, errorViewParams);

		mLoadingView = createLoadingView();
		LayoutParams loadingViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		loadingViewParams.addRule(CENTER_IN_PARENT);
		addView(mLoadingView, loadingViewParams);

		// Everything starts hidden, so none of the three children shows until refresh or
		// showLoading is called.
		mScrollView.setVisibility(INVISIBLE);
		mErrorView.setVisibility(INVISIBLE);
		mLoadingView.setVisibility(INVISIBLE);
	}

	private TextView createTextView() {
		TextView textView = new TextView(mContext);
		textView.setTextColor(0xff999999);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 54);
		textView.setGravity(Gravity.CENTER);
		return textView;
	}

	private void showScrollView() {
		mScrollView.setVisibility(VISIBLE);
		mErrorView.setVisibility(INVISIBLE);
	}

	private void showErrorView() {
		mScrollView.setVisibility(INVISIBLE);
		mErrorView.setVisibility(VISIBLE);
	}

}
