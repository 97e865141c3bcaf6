/*
 * Places a pull-to-refresh list under full-size empty and error labels and a centered loading
 * label. A caller shows the loading label, hides it when data arrives, and calls refresh(isError),
 * which counts the list's data rows: with none it shows the empty or error label, otherwise it
 * clears both. The list is never hidden; the labels are drawn over it.
 */
package com.pelverix.android.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelverix.android.common.ui.pulltorefresh.PullToRefreshListView;

public class LoadingListViewPull extends RelativeLayout {

	private PullToRefreshListView mListView;

	private View				  mLoadingView;
	private View				  mEmptyView;
	private View				  mErrorView;
	protected Context			  mContext;

	public LoadingListViewPull(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public LoadingListViewPull(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public View createLoadingView() {
		TextView textView = createTextView();
		textView.setText("loading");
		return textView;
	}

	public View createEmptyView() {
		TextView textView = createTextView();
		textView.setText("empty");
		return textView;
	}

	public View createErrorView() {
		TextView textView = createTextView();
		textView.setText("error");
		return textView;
	}

	public PullToRefreshListView getListView() {
		return mListView;
	}

	public void showLoading() {
		// During a pull refresh the call does nothing, leaving both the loading label and the
		// other labels as they were.
		if (!mListView.isRefreshing()) {
			mLoadingView.setVisibility(View.VISIBLE);
			showListView();
		}
	}

	public void hideLoading() {
		// Uses GONE, where the sibling widgets use INVISIBLE; no other child is positioned
		// relative to this label, so both hide it the same way.
		mLoadingView.setVisibility(View.GONE);
	}

	public void refresh(boolean isError) {
		if (getListItemCount() == 0) {
			if (isError) {
				showErrorView();
			} else {
				showEmptyView();
			}
		} else {
			showListView();
		}
	}

	private void init() {
		// Built from the context only, so attributes from XML stay on this layout and do not reach
		// the list.
		mListView = new PullToRefreshListView(mContext);
		LayoutParams listViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mListView, listViewParams);
		mEmptyView = createEmptyView();
		LayoutParams emptyViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mEmptyView, emptyViewParams);

		mErrorView = createErrorView();
		LayoutParams errorViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mErrorView, errorViewParams);

		mLoadingView = createLoadingView();
		LayoutParams loadingViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		loadingViewParams.addRule(CENTER_IN_PARENT);
		addView(mLoadingView, loadingViewParams);

		// Start state: no empty, error or loading label, leaving the list uncovered.
		showListView();
		hideLoading();
	}

	private int getListItemCount() {
		ListAdapter adapter = mListView.getRefreshableView().getAdapter();
		if (adapter == null) {
			return 0;
		}
		// Only data rows count; for example 4 adapter rows with 1 header and 1 footer give 2, so
		// refresh shows the list rather than a label.
		int count = adapter.getCount() - mListView.getRefreshableView().getHeaderViewsCount() - mListView.getRefreshableView().getFooterViewsCount();
		return count;
	}

	private void showListView() {
		mEmptyView.setVisibility(INVISIBLE);
		mErrorView.setVisibility(INVISIBLE);
	}

	private void showEmptyView() {
		mEmptyView.setVisibility(VISIBLE);
		mErrorView.setVisibility(INVISIBLE);
	}

	private void showErrorView() {
		mEmptyView.setVisibility(INVISIBLE);
		mErrorView.setVisibility(VISIBLE);
	}

	private TextView createTextView() {
		TextView textView = new TextView(mContext);
		textView.setTextColor(0xff999999);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 54);
		textView.setGravity(Gravity.CENTER);
		return textView;
	}
}
