/*
 * Inflates a fixed layout into itself and switches it between hidden, blank, empty and
 * network-error states by changing the visibility of the root, the icon-and-text container and the
 * retry button. Texts and icons sit in fields that are read only when a show method runs, so the
 * setters affect the next show call rather than what is already on screen. A tap on retry is
 * passed to the listener when one is set.
 */
package com.pelverix.android.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** 通用的错误显示View */
public class CommonEmptyErrorView extends RelativeLayout {

	protected RelativeLayout mRlRoot;
	protected LinearLayout mLlContainer;
	protected ImageView mIvIcon;
	protected TextView mTvText;
	protected TextView mTvRetry;

	private ComLoadingListViewPull.ComOnRetryListener onRetryListener;

	protected int iconEmpty = R.drawable.icon_empty;
	protected int iconError = R.drawable.icon_neterror;
	protected String emptyText = "暂无数据";
	protected String errorText = "网络连接失败，请稍后重试";

	private Context mContext;

	public CommonEmptyErrorView(Context context) {
		super(context);
		this.mContext = context;
		// Only this constructor loads the texts from string resources; the attribute constructor
		// keeps the field defaults.
		emptyText = context.getResources().getString(R.string.commonlib_empty);
		errorText = context.getResources().getString(R.string.commonlib_net_error);
		initViews();
	}

	public CommonEmptyErrorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initViews();
	}

	protected void initViews() {
		// Passing this as the root attaches the inflated layout as a child, which is what lets the
		// findViewById calls below find it.
		inflate(mContext, R.layout.view_common_empty_error, this);
		mRlRoot = (RelativeLayout) findViewById(R.id.rl_empty_error_root);
		mLlContainer = (LinearLayout) findViewById(R.id.ll_empty_error_container);
		mIvIcon = (ImageView) findViewById(R.id.iv_empty_error_icon);
		mTvText = (TextView) findViewById(R.id.tv_empty_error_text);
		mTvRetry = (TextView) findViewById(R.id.tv_empty_error_retry_btn);
		mTvRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onRetryListener != null) {
					onRetryListener.onRetry();
				}

			}
		});
	}

	public void setOnRetryListener(ComLoadingListViewPull.ComOnRetryListener onRetryListener) {
		this.onRetryListener = onRetryListener;
	}

	/** 隐藏此布局 */
	public void hide() {
		mRlRoot.setVisibility(View.GONE);
	}

	/** 显示当前布局 无文字和按钮 */
	public void showBlankView() {
		mRlRoot.setVisibility(View.VISIBLE);
		mLlContainer.setVisibility(View.GONE);
	}

	/** 显示当前布局 为空白样式 */
	public void showEmptyView() {
		mRlRoot.setVisibility(View.VISIBLE);
		mLlContainer.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the button's space in the layout while it is hidden.
		mTvRetry.setVisibility(View.INVISIBLE);
		mIvIcon.setImageResource(iconEmpty);
		mTvText.setText(emptyText);
	}

	/** 显示当前布局 为网络错误样式 */
	public void showNetErrorView() {
		mRlRoot.setVisibility(View.VISIBLE);
		mLlContainer.setVisibility(View.VISIBLE);
		mTvRetry.setVisibility(View.VISIBLE);
		mIvIcon.setImageResource(iconError);
		mTvText.setText(errorText);

	}

	/** 设置空白时文本内容 */
	public void setEmptyText(String emptyText) {
		this.emptyText = emptyText;
	}

	/** 设置错误文本内容 */
	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}

	/** 设置空白时图标 */
	public void setEmptyIcon(int iconResId) {
		this.iconEmpty = iconResId;
	}

	/** 设置错误图标 */
	public void setErrorText(int iconResId) {
		this.iconError = iconResId;
	}

}
