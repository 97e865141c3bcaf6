package com.pelverix.android.common.ui.pulltorefresh.internal;

import android.view.View;

/**
 * Define an interface to allow us to call certain methods that AdapterView
 * has, but aren't publicly visible. This functionality is used by any View's
 * wrapped by PullToRefreshBase
 */
public interface EmptyViewMethodAccessor {

    /**
     * Calls AdapterView.setEmptyView() in the underlying View. By
     * default this should just call setEmptyView(emptyView), but can be overridden
     * for custom functionality
     *
     * @param emptyView - Empty View to be used
     */
    void setEmptyView(View emptyView);

    /**
     * Should call PullToRefreshBase.setEmptyView() which will then
     * automatically call through to setEmptyView() through
     * {@link #setEmptyView(android.view.View)}
     *
     * @param newEmptyView - New Empty View to add
     */
    void setEmptyViewInternal(View newEmptyView);
}
