package com.pelverix.android.common.ui.recyclerview.pullable;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.pelverix.android.common.ui.widget.recyclerview.PullableKt;

/**
 * 可下拉刷新、上拉加载的 RecyclerView：位于顶部且允许刷新时可下拉，位于底部且允许加载时可上拉
 */
public class PullableRecyclerView extends RecyclerView implements PullableKt {
    private boolean allowRefresh = true;
    private boolean allowLoad = true;

    public PullableRecyclerView(Context context) {
        super(context);
    }

    public PullableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAllowRefresh(boolean allowRefresh) {
        this.allowRefresh = allowRefresh;
    }

    public void setAllowLoad(boolean allowLoad) {
        this.allowLoad = allowLoad;
    }

    @Override
    public boolean canPullDown() {
        // Not scrollable upward means the list is at its top.
        return allowRefresh && !canScrollVertically(-1);
    }

    @Override
    public boolean canPullUp() {
        // Needs a non-empty adapter, so an empty or unset list never pulls up to load.
        return allowLoad && getAdapter() != null && getAdapter().getItemCount() > 0 && !canScrollVertically(1);
    }

}
