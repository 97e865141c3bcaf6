/*
 * Wraps a DragSortListView with overlay views for the empty, error and loading states, all
 * children of one RelativeLayout. The list fills the frame, the empty and error views lie on top
 * of it at full size, and the loading view is centred above them; init builds all three through
 * the overridable create methods. After the data changes the caller runs refresh, which counts the
 * real rows and shows the empty or error overlay only when there are none. showLoading and
 * hideLoading toggle the loading view on its own.
 */
package com.solrodor.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrodor.thirdpartyui.dragsort.DragSortListView;

public class LoadingDragSortListView extends RelativeLayout {
	protected Context mContext;
	private DragSortListView mListView;
	private View mEmptyView;
	private View mErrorView;
	private View mLoadingView;

	public LoadingDragSortListView(Context context) {
		super(context);
		mContext = context;
		init(null);
	}

	public LoadingDragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(attrs);
	}

	/**
	 * 创造TextView
	 *
	 * @return
	 */
	private TextView createTextView() {
		TextView textView = new TextView(mContext);
		textView.setTextColor(0xff999999);
		// Size is in raw pixels, so it does not scale with screen density or the user's font
		// setting.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 54.0F);
		textView.setGravity(Gravity.CENTER);

		return textView;
	}

	private int getListItemCount() {
		ListAdapter adapter = mListView.getAdapter();
		if (adapter == null)
			return 0;
		// The adapter count includes headers and footers; with 5 reported, 1 header and 1 footer,
		// 3 real rows remain.
		return adapter.getCount() - mListView.getHeaderViewsCount()
				- mListView.getFooterViewsCount();
	}

	private void init(AttributeSet attrs) {
		// The wrapper's XML attributes are handed to the inner list, so list attributes set on
		// this view configure it.
		mListView = new DragSortListView(mContext, attrs);
		RelativeLayout.LayoutParams listViewParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addView(mListView, listViewParams);

		// These public create methods run from the constructor, so an override runs before the
		// subclass's own field initializers and must not rely on them.
		mEmptyView = createEmptyView();
		RelativeLayout.LayoutParams emptyParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addView(mEmptyView, emptyParams);

		mErrorView = createErrorView();
		RelativeLayout.LayoutParams errorParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addView(mErrorView, errorParams);

		mLoadingView = createLoadingView();
		RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(mLoadingView, loadingParams);

		mListView.setEmptyView(mLoadingView);
		mListView.setEmptyView(mEmptyView);
		mListView.setEmptyView(mErrorView);

		// Starts with both overlays and the loading view hidden, showing just the list.
		showListView();
		hideLoading();

	}

	private void showEmptyView() {
		mEmptyView.setVisibility(View.VISIBLE);
		mErrorView.setVisibility(View.INVISIBLE);
	}

	private void showErrorView() {
		mEmptyView.setVisibility(View.INVISIBLE);
		mErrorView.setVisibility(View.VISIBLE);
	}

	private void showListView() {
		mEmptyView.setVisibility(View.INVISIBLE);
		mErrorView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 创造空数据View,可以重写这个方法实现自己的View
	 *
	 * @return
	 */
	public View createEmptyView() {
		TextView emptyText = createTextView();
		emptyText.setText("empty");
		return emptyText;
	}

	/**
	 * 创造错误View,可以重写这个方法实现自己的View
	 *
	 * @return
	 */
	public View createErrorView() {
		TextView errorText = createTextView();
		errorText.setText("error");
		return errorText;
	}

	/**
	 * 创造loadingView,可以重写这个方法实现自己的View
	 *
	 * @return
	 */
	public View createLoadingView() {
		TextView loadingText = createTextView();
		loadingText.setText("loading");
		return loadingText;
	}

	public DragSortListView getListView() {
		return mListView;
	}

	/**
	 * 隐藏loading
	 */
	public void hideLoading() {
		mLoadingView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 刷新ListView,注意：请不需要再调用listview的adapter.notify。
	 */
	public void refresh(boolean isError) {
		int itemCount = getListItemCount();
		// Only zero rows brings up an overlay, and isError decides which one; neither branch
		// touches the loading view.
		if (itemCount == 0) {
			if (isError) {
				showErrorView();
			} else {
				showEmptyView();
			}
		} else {
			showListView();
		}
	}

	/**
	 * 显示loading
	 */
	public void showLoading() {
		mLoadingView.setVisibility(View.VISIBLE);
		showListView();
	}

}
