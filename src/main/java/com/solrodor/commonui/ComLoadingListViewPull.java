/*
 * Configures a pull-to-refresh list from LoadingListViewPull and turns its refresh callbacks into
 * a single ComOnRefreshListener call carrying PULL_DOWN or PULL_UP. The empty, error and loading
 * views are all inflated from one layout, and the empty and error text views kept from them are
 * what the text, icon and padding setters write to. Callers set listeners, then end each load with
 * onRefreshComplete or onRefreshFailure; the error view's retry button goes to the retry listener
 * or, failing that, requests a pull-down refresh.
 */
package com.solrodor.commonui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrodor.commonui.widget.LoadingListViewPull;
import com.solrodor.thirdpartyui.pulltorefresh.e;

public class ComLoadingListViewPull extends LoadingListViewPull{
	
    /**
     * Refresh mode passed to the listener when the user pulls down.
     */
    public static final int PULL_DOWN = 1;

    /**
     * Refresh mode passed to the listener when the user pulls up.
     */
    public static final int PULL_UP = 2;
    
	/**
	 * Assigned only in createEmptyView and createErrorView; the setters that use these fields
	 * throw NullPointerException if called before those ran.
	 */
	private TextView mTvEmpty;
	private Button mBtnRetry;

	private TextView mTvError;

    protected ComOnRefreshListener mOnRefreshListener;
    
	protected ComOnRetryListener mOnRetryListener;

	public ComLoadingListViewPull(Context context) {
		super(context);

		init();
	}

	public ComLoadingListViewPull(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	/**
	 * setEmptyText and setErrorText at its end dereference mTvEmpty and mTvError, so
	 * createEmptyView and createErrorView must already have run when the constructors call init.
	 */
	private void init(){
		((ListView)getListView().getRefreshableView()).setCacheColorHint(CommonUiUtil.getColor(mContext, R.color.transparent));
		((ListView)getListView().getRefreshableView()).setSelector(R.color.transparent);
		((ListView)getListView().getRefreshableView()).setDivider(null);
		((ListView)getListView().getRefreshableView()).setVerticalScrollBarEnabled(false);
		getListView().getLoadingLayoutProxy().setReleaseLabel("松开刷新");
		getListView().setMode(e.b_2.PULL_FROM_START);
		// The anonymous listener's a callback forwards to onPullDownToRefresh and b to
		// onPullUpToRefresh, so subclasses can override those two hooks.
		getListView().setOnRefreshListener(new e.f<ListView>() {
            @Override
            public void a(e<ListView> p1)
            {
                onPullDownToRefresh();
            }

            @Override
            public void b(e<ListView> p1)
            {
                onPullUpToRefresh();
            }
		
		});
		setEmptyText("暂无数据");
		setErrorText("暂无数据");
	}
	
	public void addFooterView(View v){
		((ListView)getListView().getRefreshableView()).addFooterView(v);
	}
	
	public void addHeaderView(View v){
		((ListView)getListView().getRefreshableView()).addHeaderView(v);
	}

	@Override
	public View createEmptyView() {
		View view = View.inflate(mContext, R.layout.layout_empty_page, null);
		mTvEmpty = (TextView) view.findViewById(R.id.tv_empty);
		Button btnRetry = (Button) view.findViewById(R.id.btn_retry);
		mTvEmpty.setVisibility(View.VISIBLE);
		// The button is only a local here; the empty view never offers retry, unlike the error
		// view.
		btnRetry.setVisibility(View.GONE);

		return view;
	}

	@Override
	public View createErrorView() {
		View view = View.inflate(mContext, R.layout.layout_empty_page, null);
		mTvError = (TextView) view.findViewById(R.id.tv_empty);
		mBtnRetry = (Button) view.findViewById(R.id.btn_retry);
		mTvError.setVisibility(View.VISIBLE);
		mBtnRetry.setVisibility(View.VISIBLE);
		mBtnRetry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onRetryClick();
			}
		});

		return view;
	}

	@Override
	public View createLoadingView() {
		// Nothing is looked up in this copy of the layout, so mTvEmpty and mTvError never point
		// into it.
		return View.inflate(mContext, R.layout.layout_empty_page, null);
	}

	public TextView getTvEmpty() {
		return mTvEmpty;
	}

	public TextView getTvError() {
		return mTvError;
	}
	

    /**
     * Call when the user has Pulled Down to refresh the content.
     * <p>
     * Notifies the refresh listener with {@link #PULL_DOWN}.
     */
    protected void onPullDownToRefresh()
    {
        if (null != mOnRefreshListener)
        {
            mOnRefreshListener.onPullToRefresh(PULL_DOWN);
        }
    }

    /**
     * Call when the user has Pulled Up to refresh the content.
     * <p>
     * Notifies the refresh listener with {@link #PULL_UP}.
     */
    protected void onPullUpToRefresh()
    {
        if (null != mOnRefreshListener)
        {
            mOnRefreshListener.onPullToRefresh(PULL_UP);
        }
    }
    
    public void onRefreshComplete() {
		// Reports success, passing false on to refresh.
		onRefreshComplete(false);
	}
    
    private void onRefreshComplete(boolean hasErrorOccured){
    	getListView().j();
    	
    	hideLoading();
    	
        // 恢复初始状态
        refresh(hasErrorOccured);
    }

	public void onRefreshFailure() {
		onRefreshComplete(true);
	}

	protected void onRetryClick() {
        // The retry listener wins when both are set; with neither set a click does nothing.
        if(null != mOnRetryListener){
        	mOnRetryListener.onRetry();
        }
        else if (null != mOnRefreshListener){
        	mOnRefreshListener.onPullToRefresh(PULL_DOWN);
        }
	}
	
    public void setAdapter(ListAdapter adapter){
    	getListView().setAdapter(adapter);
    }
	
	public void setEmptyIcon(final int resId) {
		Drawable d = CommonUiUtil.getDrawable(mContext, resId);
		mTvEmpty.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
	}

	public void setEmptyText(String s) {
		// Html.fromHtml parses the string, so tags render as formatting and a bare '<' or '&' is
		// read as markup.
		mTvEmpty.setText(Html.fromHtml(s));
	}

	public void setErrorIcon(int resId) {
		Drawable d = CommonUiUtil.getDrawable(mContext, resId);
		mTvError.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
	}

	public void setErrorText(String s) {
		mTvError.setText(Html.fromHtml(s));
	}

    public void setMode(e.b_2 mode){
    	getListView().setMode(mode);
    }

	public void setOnRefreshListener(ComOnRefreshListener listener) {
		this.mOnRefreshListener = listener;
	}

	public void setOnRetryListener(ComOnRetryListener listener) {
		this.mOnRetryListener = listener;
	}

	public void setPaddingBottom(int paddingBottom) {
		// Replaces all four paddings of the empty text, setting left, top and right to 0; the
		// error text is not touched.
		mTvEmpty.setPadding(0, 0, 0, paddingBottom);
	}

	public interface ComOnRefreshListener {
	    public void onPullToRefresh(int refreshMode);
	}

	public interface ComOnRetryListener {
		public void onRetry();
	}

}
