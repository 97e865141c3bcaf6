/*
 * Overlays a pull-to-refresh expandable list with full-size empty and error labels and a centered
 * loading label. showLoading raises the loading label, hideLoading lowers it, and refresh(isError)
 * uses the inner list's data row count to choose between leaving the list uncovered, the empty
 * label and the error label. The list stays visible underneath; only the overlays change.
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

import com.pelverix.android.common.ui.pulltorefresh.PullToRefreshExpandableListView;

public class LoadingExpandableListViewPull extends RelativeLayout {

	private PullToRefreshExpandableListView mListView;

	private View							mLoadingView;
	private View							mEmptyView;
	private View							mErrorView;
	protected Context						mContext;

	public LoadingExpandableListViewPull(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		// attrs reach only this layout; the inner list is later built from the context alone.
		init();
	}

	public LoadingExpandableListViewPull(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	/**
	 * Called from init in the constructor, so a subclass override runs before that subclass's own
	 * fields are initialized.
	 */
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

	public PullToRefreshExpandableListView getListView() {
		return mListView;
	}

	public void showLoading() {
		// While the pull-to-refresh list reports it is refreshing, nothing changes here, so the
		// centered label does not appear during a pull refresh.
		if (!mListView.isRefreshing()) {
			mLoadingView.setVisibility(View.VISIBLE);
			showListView();
		}
	}

	public void hideLoading() {
		mLoadingView.setVisibility(View.INVISIBLE);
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
		// The order of addView calls sets drawing order: the list at the bottom, then the empty,
		// error and loading labels on top.
		mListView = new PullToRefreshExpandableListView(mContext);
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

		showListView();
		hideLoading();
	}

	private int getListItemCount() {
		// Rows are read from the list inside the pull-to-refresh wrapper; for example 5 adapter
		// rows with 2 headers and no footers give 3 data rows, so refresh leaves the list
		// uncovered.
		ListAdapter adapter = mListView.getRefreshableView().getAdapter();
		if (adapter == null) {
			return 0;
		}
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
