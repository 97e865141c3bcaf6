package com.pelverix.android.common.ui.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.pelverix.android.common.ui.R;

/**
 * 下拉刷新、上拉加载的 RecyclerView，内容外包一层网络状态视图（空、错误）
 */
public class PullToRefreshRecyclerView extends PullToRefreshLayout {
    private final NetableRecyclerView mRecyclerView;

    public PullToRefreshRecyclerView(Context context) {
        // The shorter constructors chain to the three-argument one with null attrs and style 0, so
        // setup runs once in every case.
        this(context, null);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout must be inflated into this view before the lookups below. The cast throws
        // ClassCastException if pullable_recycler_view is not a NetableRecyclerView.
        inflate(context, R.layout.pull_to_refresh_recyclerview, this);
        mRecyclerView = (NetableRecyclerView) findViewById(R.id.pullable_recycler_view);
        pullableView = mRecyclerView;
        // One RotateAnimation instance is shared by the header and footer icons. The linear
        // interpolator keeps the spin at a constant speed.
        RotateAnimation rotate = (RotateAnimation) AnimationUtils.loadAnimation(context, com.pelverix.android.common.ui.recyclerview.R.anim.lib_rv_anim_rotating);
        rotate.setInterpolator(new LinearInterpolator());
        View header = findViewById(R.id.recyclerview_header);
        View footer = findViewById(R.id.recyclerview_footer);
        setHeaderAnimation(rotate, header.findViewById(R.id.refreshing_icon));
        setFooterAnimation(rotate, footer.findViewById(R.id.loading_icon));
    }

    public NetableRecyclerView getPullableRecyclerView() {
        return mRecyclerView;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // The adapter goes to the RecyclerView inside the NetableRecyclerView.
        mRecyclerView.getRecyclerView().setAdapter(adapter);
    }

    public void setAllowRefresh(boolean allowRefresh) {
        mRecyclerView.setAllowRefresh(allowRefresh);
    }

    public void setAllowLoad(boolean allowLoad) {
        mRecyclerView.setAllowLoad(allowLoad);
    }

    public void customizeEmptyView(View emptyView) {
        mRecyclerView.customizeEmptyView(emptyView);
    }

    public void customizeErrorView(View errorView) {
        mRecyclerView.customizeErrorView(errorView);
    }
}
