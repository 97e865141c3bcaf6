package com.pelverix.android.common.ui.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.pelverix.android.common.ui.R;
import com.pelverix.android.common.ui.widget.netstateview.NetStateView;

/**
 * 带网络状态（空、错误）的 RecyclerView，可下拉刷新、上拉加载
 */
public class NetableRecyclerView extends NetStateView implements PullableKt {
    private final RecyclerView mRecyclerView;
    private boolean allowRefresh = true;
    private boolean allowLoad = true;

    public NetableRecyclerView(Context context) {
        this(context, null);
    }

    public NetableRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetableRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The inflated list is already attached to this view, so setInnerView only records it.
        inflate(context, R.layout.widget_recycler_netable_view, this);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        setInnerView(mRecyclerView);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setAllowRefresh(boolean allowRefresh) {
        this.allowRefresh = allowRefresh;
    }

    public void setAllowLoad(boolean allowLoad) {
        this.allowLoad = allowLoad;
    }

    @Override
    public boolean canPullDown() {
        // In the empty or error state pulling down is allowed anywhere, so a refresh can be
        // retried.
        return allowRefresh && (getNetState() != STATE_NORMAL || !mRecyclerView.canScrollVertically(-1));
    }

    @Override
    public boolean canPullUp() {
        // Loading more is offered only when content is shown and scrolled to its end.
        return allowLoad && getNetState() == STATE_NORMAL && !mRecyclerView.canScrollVertically(1);
    }

    /**
     * 通知网络状态：0 空, 1 正常, 2 错误
     */
    public void notifyNetState(int state) {
        setNetState(state);
    }
}
