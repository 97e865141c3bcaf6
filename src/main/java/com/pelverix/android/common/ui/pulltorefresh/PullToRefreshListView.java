package com.pelverix.android.common.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新的 ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return isFirstItemVisible(getRefreshableView());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return isLastItemVisible(getRefreshableView());
    }

    /** The list shows the empty view while its adapter is empty. */
    public final void setEmptyView(View emptyView) {
        getRefreshableView().setEmptyView(emptyView);
    }

    public final void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    /**
     * An empty list counts as ready, so an empty list can still be pulled.
     */
    static boolean isFirstItemVisible(AbsListView list) {
        View first = list.getChildAt(0);
        // The first child must also sit at or below the top padding. With 10px padding and the
        // first child's top at 4, the list is still scrolled and not ready.
        return list.getCount() == 0 || list.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= list.getPaddingTop();
    }

    /**
     * With no children the index is -1, which gives null, so this is not ready unless the count is
     * also zero.
     */
    static boolean isLastItemVisible(AbsListView list) {
        View last = list.getChildAt(list.getChildCount() - 1);
        // The last child's bottom must fit above the bottom padding, not just be partly visible.
        return list.getCount() == 0 || list.getLastVisiblePosition() == list.getCount() - 1 && last != null && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }
}
