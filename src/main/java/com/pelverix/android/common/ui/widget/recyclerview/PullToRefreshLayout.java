package com.pelverix.android.common.ui.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 带刷新监听的下拉刷新、上拉加载布局
 */
public class PullToRefreshLayout extends com.pelverix.android.common.ui.recyclerview.pullable.PullToRefreshLayout {
    /**
     * Only one listener is held; a later setOnRefreshListener call replaces it, and null makes
     * both callbacks do nothing.
     */
    private OnRefreshListener mListener;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    @Override
    protected void onRefresh(com.pelverix.android.common.ui.recyclerview.pullable.PullToRefreshLayout layout) {
        if (mListener != null) {
            // Passes this rather than layout so the listener receives this subclass, whose simple
            // name matches the base class.
            mListener.onRefresh(this);
        }
    }

    @Override
    protected void onLoadMore(com.pelverix.android.common.ui.recyclerview.pullable.PullToRefreshLayout layout) {
        if (mListener != null) {
            mListener.onLoadMore(this);
        }
    }

    /**
     * 结束刷新或加载
     *
     * @param result 结果状态
     */
    public void refreshFinish(int result) {
        refreshDone();
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
