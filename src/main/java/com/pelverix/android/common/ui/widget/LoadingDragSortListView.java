/*
 * Stacks a drag-sortable list under full-size empty and error labels and a centered loading label,
 * and switches which overlay shows. Callers call showLoading before fetching, then hideLoading and
 * refresh(isError) when the result arrives. refresh counts the adapter's data rows to choose
 * between leaving the list uncovered, the empty label and the error label. The list itself stays
 * visible throughout; only the overlays above it change.
 */
package com.pelverix.android.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelverix.android.common.ui.dragsort.DragSortListView;

public class LoadingDragSortListView extends RelativeLayout {

    private DragSortListView mListView;

    private View             mLoadingView;
    private View             mEmptyView;
    private View             mErrorView;
    protected Context        mContext;

    /**
     * The attribute set is forwarded to the inner list as well, so XML attributes on this view
     * also configure that list.
     */
    public LoadingDragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init(attrs);
    }

    public LoadingDragSortListView(Context context) {
        super(context);
        this.mContext = context;
        init(null);
    }

    /**
     * Called from init during construction, so an override here runs before any subclass fields
     * are initialized.
     */
    public View createLoadingView() {
        TextView textView = createTextView();
        textView.setText("loading");
        return textView;
    }

    public View createEmptyView() {
        TextView textView = createTextView();
        textView.setText("empty");
        return textView;
    }

    public View createErrorView() {
        TextView textView = createTextView();
        textView.setText("error");
        return textView;
    }

    public DragSortListView getListView() {
        return mListView;
    }

    public void showLoading() {
        mLoadingView.setVisibility(View.VISIBLE);
        // Any empty or error label left by an earlier refresh is cleared while loading shows.
        showListView();
    }

    public void hideLoading() {
        mLoadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * The loading label is not touched here; hideLoading must be called separately.
     */
    public void refresh(boolean isError) {
        if (getListItemCount() == 0) {
            if (isError) {
                showErrorView();
            } else {
                showEmptyView();
            }
        } else {
            showListView();
        }
    }

    private void init(AttributeSet attrs) {
        // Children are added in the order list, empty, error, loading, so each later view is drawn
        // above the earlier ones.
        mListView = new DragSortListView(mContext, attrs);
        LayoutParams listViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mListView, listViewParams);
        mEmptyView = createEmptyView();
        LayoutParams emptyViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mEmptyView, emptyViewParams);

        mErrorView = createErrorView();
        LayoutParams errorViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mErrorView, errorViewParams);

        mLoadingView = createLoadingView();
        LayoutParams loadingViewParams = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingViewParams.addRule(CENTER_IN_PARENT);
        addView(mLoadingView, loadingViewParams);

        showListView();
        hideLoading();
    }

    private int getListItemCount() {
        ListAdapter adapter = mListView.getAdapter();
        if (adapter == null) {
            return 0;
        }
        // Header and footer rows are subtracted so only data rows count: an adapter count of 3
        // with one header and one footer gives 1 and shows the list, while a count of 2 gives 0
        // and shows the empty or error label.
        int count = adapter.getCount() - mListView.getHeaderViewsCount() - mListView.getFooterViewsCount();
        return count;
    }

    private void showListView() {
        mEmptyView.setVisibility(INVISIBLE);
        mErrorView.setVisibility(INVISIBLE);
    }

    private void showEmptyView() {
        mEmptyView.setVisibility(VISIBLE);
        mErrorView.setVisibility(INVISIBLE);
    }

    private void showErrorView() {
        mEmptyView.setVisibility(INVISIBLE);
        mErrorView.setVisibility(VISIBLE);
    }

    private TextView createTextView() {
        TextView textView = new TextView(mContext);
        textView.setTextColor(0xff999999);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 54);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }
}
