/*
 * Stacks a g list with empty, error and loading overlays in a RelativeLayout, and each overlay is
 * a grey centred TextView built by a public create method. init adds the children in the order
 * list, empty, error, loading, so later children draw above earlier ones. It starts with both
 * overlays invisible and the loading text gone. Callers call showLoading before a load, then
 * refresh(error) and hideLoading when it ends. refresh chooses the overlay from the adapter's row
 * count, not counting headers and footers.
 */
package com.solrodor.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrodor.thirdpartyui.pulltorefresh.g;

/**
 * 自定义LoadListView
 */
public class LoadingListViewPull extends RelativeLayout {
    protected Context mContext;
    private g mListView;
    private View mLoadingView;
    private View mEmptyView;
    private View mErrorView;

    public LoadingListViewPull(Context context) {
        super(context);
        // Set before init, which reads it through createTextView.
        this.mContext = context;
        init();
    }

    public LoadingListViewPull(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private TextView createTextView() {
        TextView view = new TextView(mContext);
        view.setTextColor(0xff999999);
        // The size is in raw pixels, so it ignores screen density and the user's font scale.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 54);
        view.setGravity(Gravity.CENTER);

        return view;
    }

    private int getListItemCount() {
        ListAdapter adapter = mListView.getRefreshableView().getAdapter();

        // A missing adapter counts as empty, so refresh then shows the empty or error view.
        if (adapter == null) {
            return 0;
        }

        // A ListView adapter's count includes header and footer rows, so both are taken off; for
        // example, 12 rows with one header and one footer give 10.
        return adapter.getCount() - mListView.getRefreshableView().getHeaderViewsCount() -
                mListView.getRefreshableView().getFooterViewsCount();
    }

    private void init() {
        mListView = new g(mContext);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mListView, params);

        mEmptyView = createEmptyView();
        LayoutParams emptyParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mEmptyView, emptyParams);

        mErrorView = createErrorView();
        LayoutParams errorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mErrorView, errorParams);

        // The create methods run from the constructor, so a subclass override runs before the
        // subclass's own fields are set.
        mLoadingView = createLoadingView();
        LayoutParams loadingParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mLoadingView, loadingParams);

        mListView.setEmptyView(mLoadingView);
        mListView.setEmptyView(mEmptyView);
        mListView.setEmptyView(mErrorView);

        showListView();
        hideLoading();
    }

    /**
     * 显示空view
     */
    private void showEmptyView() {
        mEmptyView.setVisibility(VISIBLE);
        mErrorView.setVisibility(INVISIBLE);
    }

    /**
     * 显示错误view
     */
    private void showErrorView() {
        mEmptyView.setVisibility(INVISIBLE);
        mErrorView.setVisibility(VISIBLE);
    }

    /**
     * 显示ListView
     */
    private void showListView() {
        mEmptyView.setVisibility(INVISIBLE);
        mErrorView.setVisibility(INVISIBLE);
    }

    /**
     * 创建空view
     */
    public View createEmptyView() {
        TextView view = createTextView();
        view.setText("empty");

        return view;
    }

    /**
     * 创建错误view
     */
    public View createErrorView() {
        TextView view = createTextView();
        view.setText("error");

        return view;
    }

    /**
     * 创建加载view
     */
    public View createLoadingView() {
        TextView view = createTextView();
        view.setText("loading");

        return view;
    }

    public g getListView() {
        return mListView;
    }

    /**
     * 隐藏加载中
     */
    public void hideLoading() {
        mLoadingView.setVisibility(GONE);
    }

    /**
     * 加载数据完成时调用（处理控件的显示）
     */
    public void refresh(boolean error) {
        // Rows on screen win over the flag: if any rows are left, an error still shows the list.
        // The loading view's visibility is not changed here.
        boolean empty = getListItemCount() == 0;

        if (empty) {
            if (error) {
                showErrorView();
            } else {
                showEmptyView();
            }
        } else {
            showListView();
        }
    }

    /**
     * 显示加载中
     */
    public void showLoading() {
        // Runs only when i() returns false; both overlays are hidden so the loading text is not
        // drawn over them.
        if (!mListView.i()) {
            mLoadingView.setVisibility(VISIBLE);
            showListView();
        }
    }
}
