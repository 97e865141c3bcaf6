/*
 * Inflates a shared layout into itself and switches it between hidden, blank, empty and
 * network-error states. The setters only store an icon or text; showEmptyView and showNetErrorView
 * copy them into the views, so a change shows on the next show call. The one-argument constructor
 * reads both texts from string resources, while the attribute constructor keeps the literal
 * defaults.
 */
package com.solrodor.commonui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CommonEmptyErrorView extends RelativeLayout {

    private Context mContext;

    protected RelativeLayout mRlRoot;
    protected LinearLayout mLlContainer;
    protected ImageView mIvIcon;
    protected TextView mTvText;
    protected TextView mTvRetry;

    /**
     * Uses the callback type from ComOnRetryListener's host class; may stay null, in which case
     * the retry button does nothing.
     */
    private ComLoadingListViewPull.ComOnRetryListener onRetryListener;

    protected int iconEmpty = R.drawable.icon_empty; //nodata
    protected int iconError = R.drawable.icon_neterror; //nonet

    protected String emptyText = "暂无数据";
    protected String errorText = "网络连接失败，请稍后重试";

    public CommonEmptyErrorView(Context context) {
        super(context);
        mContext = context;

        emptyText = mContext.getResources().getString(R.string.commonlib_empty);
        errorText = mContext.getResources().getString(R.string.commonlib_net_error);

        initViews();
    }

    public CommonEmptyErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        initViews();
    }

    public void hide() {
        mRlRoot.setVisibility(View.GONE);
    }

    protected void initViews() {
        // Attaching to this makes the layout a child of this view, and the findViewById calls
        // below search that subtree.
        View.inflate(mContext, R.layout.view_common_empty_error, this);

        mRlRoot = (RelativeLayout) findViewById(R.id.rl_empty_error_root);
        mLlContainer = (LinearLayout) findViewById(R.id.ll_empty_error_container);
        mIvIcon = (ImageView) findViewById(R.id.iv_empty_error_icon);
        mTvText = (TextView) findViewById(R.id.tv_empty_error_text);
        mTvRetry = (TextView) findViewById(R.id.tv_empty_error_retry_btn);

        mTvRetry.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onRetryListener != null) {
                    onRetryListener.onRetry();
                }
            }
        });
    }

    public void setEmptyIcon(int resId) {
        iconEmpty = resId;
    }

    public void setEmptyText(String text) {
        emptyText = text;
    }

    public void setErrorText(int resId) {
        // Stores resId as the icon showNetErrorView will display.
        iconError = resId;
    }

    public void setErrorText(String text) {
        errorText = text;
    }

    public void setOnRetryListener(ComLoadingListViewPull.ComOnRetryListener listener) {
        onRetryListener = listener;
    }

    public void showBlankView() {
        mRlRoot.setVisibility(View.VISIBLE);

        // Keeps the root area visible and taking space, with no icon, text or button.
        mLlContainer.setVisibility(View.GONE);
    }

    public void showEmptyView() {
        mRlRoot.setVisibility(View.VISIBLE);

        mLlContainer.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE, so the button still takes up its space in the layout.
        mTvRetry.setVisibility(View.INVISIBLE);

        mIvIcon.setImageResource(iconEmpty);
        mTvText.setText(emptyText);
    }

    public void showNetErrorView() {
        mRlRoot.setVisibility(View.VISIBLE);

        mLlContainer.setVisibility(View.VISIBLE);
        mTvRetry.setVisibility(View.VISIBLE);

        mIvIcon.setImageResource(iconError);
        mTvText.setText(errorText);
    }

}
