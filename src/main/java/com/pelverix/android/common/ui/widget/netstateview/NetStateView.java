package com.pelverix.android.common.ui.widget.netstateview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 网络状态视图：按状态显示内容视图、空视图或错误视图
 * netState: 0 空, 1 正常(显示内容), 2 错误
 */
public class NetStateView extends FrameLayout {
    public static final int STATE_EMPTY = 0;
    public static final int STATE_NORMAL = 1;
    public static final int STATE_ERROR = 2;

    private View mInnerView;
    private View mEmptyView;
    private View mErrorView;
    private int netState = STATE_NORMAL;

    public NetStateView(Context context) {
        this(context, null);
    }

    public NetStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置内容视图，未挂在任何父视图上时加入本视图
     */
    public void setInnerView(View innerView) {
        mInnerView = innerView;
        // A view that already has a parent, such as one inflated into this layout, is kept but not
        // added again.
        if (innerView != null && innerView.getParent() == null) {
            addView(innerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public View getmInnerView() {
        return mInnerView;
    }

    public void customizeEmptyView(View emptyView) {
        mEmptyView = replace(mEmptyView, emptyView);
        notifyState();
    }

    public void customizeErrorView(View errorView) {
        mErrorView = replace(mErrorView, errorView);
        notifyState();
    }

    /**
     * Removes the old view, then detaches the new one from any previous parent, since addView
     * rejects a child that already has one. It starts hidden until notifyState decides.
     */
    private View replace(View old, View view) {
        if (old != null) {
            removeView(old);
        }
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.setVisibility(View.GONE);
            addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    public int getNetState() {
        return netState;
    }

    public void setNetState(int netState) {
        this.netState = netState;
        notifyState();
    }

    /**
     * Any state other than the three constants leaves visibility untouched.
     */
    private void notifyState() {
        if (netState == STATE_NORMAL) {
            show(mInnerView, true);
            show(mEmptyView, false);
            show(mErrorView, false);
        } else if (netState == STATE_EMPTY) {
            // 没有空视图时仍显示内容视图
            show(mInnerView, mEmptyView == null);
            show(mEmptyView, true);
            show(mErrorView, false);
        } else if (netState == STATE_ERROR) {
            show(mInnerView, false);
            show(mEmptyView, false);
            show(mErrorView, true);
        }
    }

    private void show(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
