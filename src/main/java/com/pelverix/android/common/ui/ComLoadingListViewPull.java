/*
 * Wraps a pull-to-refresh ListView in the LoadingListViewPull base and turns its two pull
 * callbacks into one ComOnRefreshListener call tagged PULL_DOWN or PULL_UP. It builds the loading,
 * empty and error pages from one layout and keeps the text views of the empty and error pages so
 * callers can restyle them later. A caller starts a load from the refresh listener and ends it
 * with onRefreshComplete or onRefreshFailure. Either one stops the pull indicator, hides the
 * loading page and passes the failure flag to the base class's refresh.
 */
package com.pelverix.android.common.ui;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.android.common.ui.pulltorefresh.PullToRefreshBase;
import com.pelverix.android.common.ui.widget.LoadingListViewPull;

/**
 * 通用的下拉刷新上拉加载列表
 *
 */
public class ComLoadingListViewPull extends LoadingListViewPull {
	public static final int PULL_DOWN = 1;
	public static final int PULL_UP = 2;
	/**
	 * Assigned only inside createEmptyView and createErrorView, so the text, icon and padding
	 * setters require those pages to have been created first.
	 */
	private TextView mTvEmpty, mTvError;
	private Button mBtnRetry;
	protected ComOnRefreshListener mOnRefreshListener;
	protected ComOnRetryListener mOnRetryListener;

	public ComLoadingListViewPull(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ComLoadingListViewPull(Context context) {
		super(context);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// A transparent cache hint keeps the list from painting a solid colour behind rows while
		// it scrolls.
		getListView().getRefreshableView().setCacheColorHint(CommonUiUtil.getColor(mContext, R.color.transparent));
		getListView().getRefreshableView().setSelector(R.color.transparent);
		getListView().getRefreshableView().setDivider(null);
		getListView().getRefreshableView().setVerticalScrollBarEnabled(false);
		getListView().getLoadingLayoutProxy().setReleaseLabel("松开刷新");
		// 设置拉伸模式
		getListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// 设置刷新监听
		getListView().setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			// Both gestures go through overridable methods, so a subclass can step in before the
			// listener sees them.
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				ComLoadingListViewPull.this.onPullDownToRefresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				ComLoadingListViewPull.this.onPullUpToRefresh();
			}
		});

		// 默认空白页面文本
		setEmptyText("暂无数据");
		// 默认错误页面文本
		setErrorText("暂无数据");
	}

	/**
	 * 刷新监听
	 */
	public interface ComOnRefreshListener {
		/**
		 * 刷新
		 * @param type
		 */
		void onPullToRefresh(int type);
	}

	/**
	 * 设置刷新监听
	 * @param listener
	 */
	public void setOnRefreshListener(ComOnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * 刷新失败点击
	 */
	public interface ComOnRetryListener {
		/**
		 * 加载失败点击
		 */
		void onRetry();
	}

	/**
	 * 设置刷新失败按钮点击监听
	 * @param listener
	 */
	public void setOnRetryListener(ComOnRetryListener listener) {
		mOnRetryListener = listener;
	}

	/**
	 * 下拉刷新
	 */
	protected void onPullDownToRefresh() {
		// Does nothing until setOnRefreshListener is called; the int argument lets one listener
		// tell the two gestures apart.
		if (mOnRefreshListener != null) mOnRefreshListener.onPullToRefresh(PULL_DOWN);
	}

	/**
	 * 上拉刷新
	 */
	protected void onPullUpToRefresh() {
		if (mOnRefreshListener != null) mOnRefreshListener.onPullToRefresh(PULL_UP);
	}

	/**
	 * 获取空白view文本控件
	 * @return
	 */
	public TextView getTvEmpty() {
		return mTvEmpty;
	}

	/**
	 * 获取错误view文本控件
	 * @return
	 */
	public TextView getTvError() {
		return mTvError;
	}

	/**
	 * 设置空白view文本信息
	 * @param message
	 */
	public void setEmptyText(String message) {
		// The message is parsed as HTML, so markup is rendered and a literal angle bracket has to
		// be escaped.
		mTvEmpty.setText(Html.fromHtml(message));
	}

	/**
	 * 设置错误view文本信息
	 * @param message
	 */
	public void setErrorText(String message) {
		mTvError.setText(Html.fromHtml(message));
	}

	/**
	 * 设置空白view图标
	 * @param resId 图标资源
	 */
	public void setEmptyIcon(int resId) {
		mTvEmpty.setCompoundDrawablesWithIntrinsicBounds(null, CommonUiUtil.getDrawable(mContext, resId), null, null);
	}

	/**
	 * 设置错误view图标
	 * @param resId 图标资源
	 */
	public void setErrorIcon(int resId) {
		mTvError.setCompoundDrawablesWithIntrinsicBounds(null, CommonUiUtil.getDrawable(mContext, resId), null, null);
	}

	/**
	 * 设置空白view文本底部间距
	 * @param padding
	 */
	public void setPaddingBottom(int padding) {
		// Replaces all four paddings, zeroing left, top and right, and only touches the empty
		// page.
		mTvEmpty.setPadding(0, 0, 0, padding);
	}

	@Override
	public View createLoadingView() {
		// The loading page reuses the empty-page layout as it is, without changing its text or
		// button.
		return View.inflate(mContext, R.layout.layout_empty_page, null);
	}

	@Override
	public View createEmptyView() {
		View emptyView = View.inflate(mContext, R.layout.layout_empty_page, null);
		mTvEmpty = (TextView) emptyView.findViewById(R.id.tv_empty);
		// The retry button is hidden here; only the error page shows it.
		Button btnReload = (Button) emptyView.findViewById(R.id.btn_retry);
		mTvEmpty.setVisibility(View.VISIBLE);
		btnReload.setVisibility(View.GONE);
		return emptyView;
	}

	@Override
	public View createErrorView() {
		View errorView = View.inflate(mContext, R.layout.layout_empty_page, null);
		// The error page looks up the same tv_empty id in its own inflated copy, so mTvError and
		// mTvEmpty are separate views.
		mTvError = (TextView) errorView.findViewById(R.id.tv_empty);
		mBtnRetry = (Button) errorView.findViewById(R.id.btn_retry);
		mTvError.setVisibility(View.VISIBLE);
		mBtnRetry.setVisibility(View.VISIBLE);
		mBtnRetry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRetryClick();
			}
		});
		return errorView;
	}

	/**
	 * 重新加载数据
	 */
	protected void onRetryClick() {
		// A retry listener takes priority; without one, retry falls back to a PULL_DOWN refresh,
		// and with neither it does nothing.
		if (mOnRetryListener != null) mOnRetryListener.onRetry();
		else if (mOnRefreshListener != null) mOnRefreshListener.onPullToRefresh(PULL_DOWN);
	}

	public void addHeaderView(View header) {
		getListView().getRefreshableView().addHeaderView(header);
	}

	public void addFooterView(View header) {
		getListView().getRefreshableView().addFooterView(header);
	}

	public void setAdapter(ListAdapter adapter) {
		getListView().setAdapter(adapter);
	}

	public void setMode(PullToRefreshBase.Mode mode) {
		getListView().setMode(mode);
	}

	/**
	 * 刷新失败
	 */
	public void onRefreshFailure() {
		onRefreshComplete(true);
	}

	/**
	 * 刷新结束
	 */
	private void onRefreshComplete(boolean isFailure) {
		// Order: stop the pull indicator, hide the loading page, then hand isFailure to the base
		// class's refresh.
		getListView().onRefreshComplete();
		hideLoading();
		refresh(isFailure);
	}

	/**
	 * 刷新结束
	 */
	public void onRefreshComplete() {
		onRefreshComplete(false);
	}
}
