package com.pelverix.android.common.ui.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新（上拉加载）容器：头部、可刷新视图、尾部纵向排列，拉动时整体滚动
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * DISABLED and MANUAL_REFRESH_ONLY both ignore touch, so no pull can start.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean showFooterLoadingLayout() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Finger travel is divided by this value, so a 240px drag scrolls 120px.
     */
    private static final float FRICTION = 2.0f;
    private static final String PULL_LABEL = "下拉刷新";
    private static final String PULL_UP_LABEL = "上拉加载";
    private static final String REFRESHING_LABEL = "正在加载...";

    private final T mRefreshableView;
    private final FrameLayout mRefreshableViewWrapper;
    private final TextView mHeaderLayout;
    private final TextView mFooterLayout;
    /**
     * This is 60dp in pixels (180px at density 3). It is both the height of the header and footer
     * and the pull distance at which a release starts a refresh.
     */
    private final int mLoadingHeight;
    private final int mTouchSlop;

    private CharSequence mReleaseLabel = "松开刷新";
    private Mode mMode = Mode.PULL_FROM_START;
    /**
     * Holds the end the current or last pull came from: only PULL_FROM_START or PULL_FROM_END.
     */
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private State mState = State.RESET;
    private boolean mIsBeingDragged;
    private float mInitialY;
    private float mLastY;
    private ValueAnimator mScrollAnimator;

    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLoadingHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

        mHeaderLayout = createLoadingLayout(context, PULL_LABEL);
        mFooterLayout = createLoadingLayout(context, PULL_UP_LABEL);
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The order is header, content, footer. addViewInternal bypasses the overridden addView,
        // which would put these views inside the content.
        addViewInternal(mHeaderLayout, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mLoadingHeight));
        addViewInternal(mRefreshableViewWrapper, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addViewInternal(mFooterLayout, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mLoadingHeight));
        // Negative padding hides the header above and the footer below. Scrolling by
        // mLoadingHeight brings one of them fully into view.
        setPadding(0, -mLoadingHeight, 0, -mLoadingHeight);
    }

    private TextView createLoadingLayout(Context context, String label) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xff666666);
        textView.setText(label);
        return textView;
    }

    /**
     * 创建被包裹的可刷新视图
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 可刷新视图是否已在顶部 */
    protected abstract boolean isReadyForPullStart();

    /** 可刷新视图是否已在底部 */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /** The header's labels are set through the view itself. */
    public final PullToRefreshBase<T> getLoadingLayoutProxy() {
        // This returns the view itself, so label changes go through setReleaseLabel.
        return this;
    }

    public final void setReleaseLabel(CharSequence label) {
        mReleaseLabel = label;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final State getState() {
        return mState;
    }

    public final boolean isRefreshing() {
        return mState == State.REFRESHING;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        // Only one kind of listener is active; setting one clears the other.
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    /**
     * 刷新结束，收起头部或尾部
     */
    public final void onRefreshComplete() {
        // Only a refreshing view resets, so a call at any other time does nothing.
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    /**
     * 在子视图（如布局文件中的内容）加到可刷新视图中
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Children, including those inflated from XML, go into the refreshable view. A refreshable
        // view that is not a ViewGroup makes this throw.
        if (mRefreshableView instanceof ViewGroup) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
        }
    }

    protected final void addViewInternal(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        LayoutParams lp = (LayoutParams) mRefreshableViewWrapper.getLayoutParams();
        // The wrapper takes the full height of this view, so the content fills the visible area.
        // requestLayout is posted so that it runs after the current layout pass.
        if (lp.height != h) {
            lp.height = h;
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing, or when pulling is off, touches pass straight to the child.
        if (mMode == Mode.DISABLED || mMode == Mode.MANUAL_REFRESH_ONLY || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = mLastY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // dy is measured from the last recorded point, which moves only once the slop is
                // passed.
                float dy = event.getY() - mLastY;
                if (Math.abs(dy) > mTouchSlop) {
                    // A downward pull starts only when the content is at its top and the mode
                    // allows a header. An upward pull starts only when the content is at its
                    // bottom and the mode allows a footer.
                    if (dy > 0 && mMode.showHeaderLoadingLayout() && isReadyForPullStart()) {
                        mCurrentMode = Mode.PULL_FROM_START;
                        mIsBeingDragged = true;
                    } else if (dy < 0 && mMode.showFooterLoadingLayout() && isReadyForPullEnd()) {
                        mCurrentMode = Mode.PULL_FROM_END;
                        mIsBeingDragged = true;
                    }
                    mLastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture away from the child.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || mMode == Mode.MANUAL_REFRESH_ONLY || isRefreshing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = mLastY = event.getY();
                // The down event is claimed only when a pull could start, so later moves come
                // here.
                return mMode.showHeaderLoadingLayout() && isReadyForPullStart()
                        || mMode.showFooterLoadingLayout() && isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                // Dragging is set only in onInterceptTouchEvent; moves made before that are not
                // handled.
                if (mIsBeingDragged) {
                    mLastY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // A release past the threshold starts a refresh; anything less springs back.
                    if (mState == State.RELEASE_TO_REFRESH) {
                        setState(State.REFRESHING);
                    } else {
                        setState(State.RESET);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void pullEvent() {
        int value;
        if (mCurrentMode == Mode.PULL_FROM_END) {
            // The offset is measured from the down point, halved by FRICTION and never negative. A
            // finger at 500 that moves to 200 while pulling up scrolls 150.
            value = Math.round(Math.max(mInitialY - mLastY, 0) / FRICTION);
        } else {
            // A negative scroll reveals the header. At density 3, the 180px threshold needs 360px
            // of finger travel.
            value = -Math.round(Math.max(mLastY - mInitialY, 0) / FRICTION);
        }
        scrollTo(0, value);
        // At zero offset, state and label stay as they are.
        if (value != 0) {
            State state = Math.abs(value) >= mLoadingHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
            // The label changes only when the state flips between pull and release.
            if (state != mState) {
                mState = state;
                TextView layout = mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
                layout.setText(state == State.RELEASE_TO_REFRESH ? mReleaseLabel
                        : mCurrentMode == Mode.PULL_FROM_END ? PULL_UP_LABEL : PULL_LABEL);
            }
        }
    }

    private void setState(State state) {
        mState = state;
        if (state == State.REFRESHING) {
            TextView layout = mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
            layout.setText(REFRESHING_LABEL);
            // The scroll holds the header or footer in view while refreshing. The listener is
            // called as the animation starts, not when it ends.
            smoothScrollTo(mCurrentMode == Mode.PULL_FROM_END ? mLoadingHeight : -mLoadingHeight);
            callRefreshListener();
        } else {
            mHeaderLayout.setText(PULL_LABEL);
            mFooterLayout.setText(PULL_UP_LABEL);
            smoothScrollTo(0);
        }
    }

    private void callRefreshListener() {
        // A single-callback listener hears both ends; OnRefreshListener2 is told which end was
        // pulled.
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (mCurrentMode == Mode.PULL_FROM_END) {
                mOnRefreshListener2.onPullUpToRefresh(this);
            } else {
                mOnRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    private void smoothScrollTo(int y) {
        // The running animation is cancelled so two never fight; the new one starts from the
        // current scroll.
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        mScrollAnimator = ValueAnimator.ofInt(getScrollY(), y);
        mScrollAnimator.setDuration(200);
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        mScrollAnimator.start();
    }
}
