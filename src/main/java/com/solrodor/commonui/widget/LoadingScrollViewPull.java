/*
 * Wraps a PullToRefreshScrollView with a full-size error view and a centred loading text, both
 * grey TextViews from public create methods. setContentView puts content into the scroll view. All
 * three children start invisible, so nothing shows until showLoading or refresh runs.
 * refresh(error) switches between the scroll view and the error view, while the loading text is
 * shown and hidden only by showLoading and hideLoading.
 */
package com.solrodor.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrodor.thirdpartyui.pulltorefresh.PullToRefreshScrollView;

/**
 * 自定义下拉刷新的scrollview
 */
public class LoadingScrollViewPull extends RelativeLayout {

    protected Context mContext;
    private PullToRefreshScrollView mScrollView;
    private View mLoadingView;
    private View mErrorView;

    public LoadingScrollViewPull(Context context) {
        super(context);
        // Assigned before init because createTextView reads it.
        this.mContext = context;
        init();
    }

    public LoadingScrollViewPull(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init() {
        mScrollView = new PullToRefreshScrollView(mContext);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mScrollView, params);

        mErrorView = createErrorView();
        LayoutParams errorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mErrorView, errorParams);

        mLoadingView = createLoadingView();
        LayoutParams loadingParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mLoadingView, loadingParams);

        // The scroll view first appears on refresh(false).
        mScrollView.setVisibility(INVISIBLE);
        mErrorView.setVisibility(INVISIBLE);
        mLoadingView.setVisibility(INVISIBLE);
    }

    /**
     * 显示错误view
     */
    private void showErrorView() {
        mScrollView.setVisibility(INVISIBLE);
        mErrorView.setVisibility(VISIBLE);
    }

    /**
     * 显示ScrollView
     */
    private void showScrollView() {
        mScrollView.setVisibility(VISIBLE);
        mErrorView.setVisibility(INVISIBLE);
    }

    private TextView createTextView() {
        TextView view = new TextView(mContext);
        view.setTextColor(0xff999999);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 54);
        view.setGravity(Gravity.CENTER);

        return view;
    }

    /**
     * 错误view
     */
    public View createErrorView() {
        TextView view = createTextView();
        view.setText("error");

        return view;
    }

    /**
     * loading view
     */
    public View createLoadingView() {
        TextView view = createTextView();
        view.setText("loading");

        return view;
    }

    public PullToRefreshScrollView getScrollView() {
        return mScrollView;
    }

    /**
     * 隐藏加载中
     */
    public void hideLoading() {
        mLoadingView.setVisibility(INVISIBLE);
    }

    /**
     * 加载数据完成时调用（处理控件的显示）
     */
    public void refresh(boolean error) {
        // There is no empty state here: any successful load shows the scroll view whatever it
        // holds. The loading text stays on until hideLoading is called.
        if (error) {
            showErrorView();
        } else {
            showScrollView();
        }
    }

    public void setContentView(View contentView) {
        // The content lives inside the scroll view, so it is hidden along with it when the error
        // view shows.
        mScrollView.addView(contentView);
    }

    /**
     * 显示加载中
     */
    public void showLoading() {
        // When i() returns false, the loading text appears and the error view is hidden. The
        // scroll view keeps its visibility, so existing content stays under the text.
        if (!mScrollView.i()) {
            mLoadingView.setVisibility(VISIBLE);
            mErrorView.setVisibility(INVISIBLE);
        }
    }
}
