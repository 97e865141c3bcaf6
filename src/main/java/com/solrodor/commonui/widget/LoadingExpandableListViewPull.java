/*
 * The same overlay scheme around a PullToRefreshExpandableListView: the list fills a
 * RelativeLayout, full-size empty and error views lie over it, and a centred loading view sits on
 * top. Rows are counted on the refreshable ExpandableListView inside the pull wrapper, and refresh
 * uses that count to choose between the list, the empty view and the error view. showLoading does
 * nothing while the pull list reports that it is refreshing.
 */
package com.solrodor.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrodor.thirdpartyui.pulltorefresh.PullToRefreshExpandableListView;

public class LoadingExpandableListViewPull extends RelativeLayout {
    protected Context mContext;
    private PullToRefreshExpandableListView mListView;
    private View mEmptyView;
    private View mErrorView;
    private View mLoadingView;

    public LoadingExpandableListViewPull(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public LoadingExpandableListViewPull(Context context) {
        super(context);
        mContext = context;
        init();
    }

    /**
     * 创造TextView
     *
     * @return
     */
    private TextView createTextView() {
        TextView textView = new TextView(mContext);
        textView.setTextColor(0xff999999);
        // Raw-pixel size, unaffected by density or font scaling.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 54.0F);
        textView.setGravity(Gravity.CENTER);

        return textView;
    }

    private int getListItemCount() {
        // The ListAdapter count here is the flat row count of the expandable list, headers and
        // footers included; with 10 reported, 2 headers and no footers, 8 remain.
        ListAdapter adapter = ((ExpandableListView) mListView.getRefreshableView()).getAdapter();
        if (adapter == null)
            return 0;
        return adapter.getCount()
                - ((ExpandableListView) mListView.getRefreshableView()).getHeaderViewsCount()
                - ((ExpandableListView) mListView.getRefreshableView()).getFooterViewsCount();
    }

    private void init() {
        // No AttributeSet reaches the inner list, so XML attributes on this view configure only
        // the RelativeLayout.
        mListView = new PullToRefreshExpandableListView(mContext);
        RelativeLayout.LayoutParams listViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mListView, listViewParams);

        // The create methods are called from the constructor, so subclass overrides run before the
        // subclass's fields are initialized.
        mEmptyView = createEmptyView();
        RelativeLayout.LayoutParams emptyParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mEmptyView, emptyParams);

        mErrorView = createErrorView();
        RelativeLayout.LayoutParams errorParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mErrorView, errorParams);

        mLoadingView = createLoadingView();
        RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mLoadingView, loadingParams);

        mListView.setEmptyView(mLoadingView);
        mListView.setEmptyView(mEmptyView);
        mListView.setEmptyView(mErrorView);

        // The initial state shows the list alone, with all three overlays hidden.
        showListView();
        hideLoading();

    }

    private void showEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.INVISIBLE);
    }

    private void showErrorView() {
        mEmptyView.setVisibility(View.INVISIBLE);
        mErrorView.setVisibility(View.VISIBLE);
    }

    private void showListView() {
        mEmptyView.setVisibility(View.INVISIBLE);
        mErrorView.setVisibility(View.INVISIBLE);
    }


    /**
     * 创造空数据View,可以重写这个方法实现自己的View
     *
     * @return
     */
    public View createEmptyView() {
        TextView emptyText = createTextView();
        emptyText.setText("empty");
        return emptyText;
    }

    /**
     * 创造错误View,可以重写这个方法实现自己的View
     *
     * @return
     */
    public View createErrorView() {
        TextView errorText = createTextView();
        errorText.setText("error");
        return errorText;
    }

    /**
     * 创造loadingView,可以重写这个方法实现自己的View
     *
     * @return
     */
    public View createLoadingView() {
        TextView loadingText = createTextView();
        loadingText.setText("loading");
        return loadingText;
    }

    public PullToRefreshExpandableListView getListView() {
        return mListView;
    }

    /**
     * 隐藏loading
     */
    public void hideLoading() {
        mLoadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * 刷新ListView,注意：请不需要再调用listview的adapter.notify。
     */
    public void refresh(boolean isError) {
        int itemCount = getListItemCount();
        // Only an empty list shows an overlay, error or empty according to isError, while rows
        // present hide both. The loading view is left as it is, so hideLoading is a separate call.
        if (itemCount == 0) {
            if (isError) {
                showErrorView();
            } else {
                showEmptyView();
            }
        } else {
            showListView();
        }
    }

    /**
     * 显示loading，列表正在刷新时不显示
     */
    public void showLoading() {
        // While a pull refresh is running, this call changes nothing, including the empty and
        // error overlays.
        if (!mListView.isRefreshing()) {
            mLoadingView.setVisibility(View.VISIBLE);
            showListView();
        }
    }

}
