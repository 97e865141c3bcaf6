package com.pelverix.android.common.ui.recyclerview.pullable;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.pelverix.android.common.ui.widget.recyclerview.PullableKt;

/**
 * 下拉刷新、上拉加载布局。子视图依次为：头部、内容、尾部；
 * pullableView 为判断能否拉动的视图（实现 PullableKt）。
 */
public class PullToRefreshLayout extends RelativeLayout {
    /**
     * States. Only INIT and the two RELEASE states are rewritten while dragging, so REFRESHING and
     * LOADING survive further drags.
     */
    public static final int INIT = 0;
    public static final int RELEASE_TO_REFRESH = 1;
    public static final int REFRESHING = 2;
    public static final int RELEASE_TO_LOAD = 3;
    public static final int LOADING = 4;
    public static final int DONE = 5;

    /** 手指滑动距离与视图移动距离的比例 */
    private static final float RATIO = 2f;

    /**
     * Must implement PullableKt. Anything else, or null, never allows a pull.
     */
    protected View pullableView;
    private View refreshView;
    private View contentView;
    private View loadmoreView;
    private View headerIcon;
    private View footerIcon;
    private Animation headerAnimation;
    private Animation footerAnimation;

    private int state = INIT;
    /**
     * At most one of these is nonzero. pullDownY is always >= 0 and pullUpY is always <= 0.
     */
    private float pullDownY = 0;
    private float pullUpY = 0;
    private float lastY;
    /**
     * Fallback trigger distances, replaced by the header and footer heights once they measure
     * above zero.
     */
    private float refreshDist = 200;
    private float loadmoreDist = 200;
    private ValueAnimator backAnimator;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public View getPullableView() {
        return pullableView;
    }

    public void setPullableView(View pullableView) {
        this.pullableView = pullableView;
    }

    public int getState() {
        return state;
    }

    /** 刷新时在 view 上播放的动画 */
    public void setHeaderAnimation(Animation animation, View view) {
        headerAnimation = animation;
        headerIcon = view;
    }

    /** 加载时在 view 上播放的动画 */
    public void setFooterAnimation(Animation animation, View view) {
        footerAnimation = animation;
        footerIcon = view;
    }

    /** 下拉刷新时回调 */
    protected void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
    }

    /** 上拉加载时回调 */
    protected void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
    }

    /**
     * 结束刷新或加载，视图回到原位
     */
    public void refreshDone() {
        changeState(DONE);
        moveBack(0f);
    }

    private boolean canPullDown() {
        return pullableView instanceof PullableKt && ((PullableKt) pullableView).canPullDown();
    }

    private boolean canPullUp() {
        return pullableView instanceof PullableKt && ((PullableKt) pullableView).canPullUp();
    }

    /**
     * Starts the icon animation only on entering REFRESHING or LOADING. Every other state stops
     * it.
     */
    private void changeState(int to) {
        state = to;
        if (headerIcon != null) {
            if (to == REFRESHING && headerAnimation != null) {
                headerIcon.startAnimation(headerAnimation);
            } else {
                headerIcon.clearAnimation();
            }
        }
        if (footerIcon != null) {
            if (to == LOADING && footerAnimation != null) {
                footerIcon.startAnimation(footerAnimation);
            } else {
                footerIcon.clearAnimation();
            }
        }
    }

    /**
     * The direction comes from which offset is set. A pull up animates toward -target, so the
     * footer stays revealed by target pixels.
     */
    private void moveBack(float target) {
        // Cancels a running return first, so two animators never write the same offset.
        if (backAnimator != null) {
            backAnimator.cancel();
        }
        final boolean down = pullDownY > 0;
        float from = down ? pullDownY : pullUpY;
        final float to = down ? target : -target;
        backAnimator = ValueAnimator.ofFloat(from, to);
        backAnimator.setDuration(200);
        backAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                if (down) {
                    pullDownY = value;
                } else {
                    pullUpY = value;
                }
                requestLayout();
            }
        });
        backAnimator.start();
        // DONE falls back to INIT as soon as the return starts, not when it ends.
        if (target == 0f && state == DONE) {
            state = INIT;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                // A new touch stops the return animation and keeps the view where the finger
                // caught it.
                if (backAnimator != null) {
                    backAnimator.cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // With RATIO 2, a 100px finger move shifts the view 50px.
                float dy = (ev.getY() - lastY) / RATIO;
                lastY = ev.getY();
                boolean pulling = false;
                // Pulling down is barred while a pull up is open or a load is running. Once open,
                // it keeps following the finger even if canPullDown turns false. The clamp at 0
                // stops a reverse drag from crossing into a pull up.
                if (pullUpY == 0 && (pullDownY > 0 || (dy > 0 && canPullDown())) && state != LOADING) {
                    pullDownY = Math.max(0, pullDownY + dy);
                    pulling = true;
                } else if (pullDownY == 0 && (pullUpY < 0 || (dy < 0 && canPullUp())) && state != REFRESHING) {
                    pullUpY = Math.min(0, pullUpY + dy);
                    pulling = true;
                }
                if (pulling) {
                    // Re-evaluated on every move, so dragging back under the distance returns the
                    // state to INIT.
                    if (state == INIT || state == RELEASE_TO_REFRESH || state == RELEASE_TO_LOAD) {
                        if (pullDownY >= refreshDist) {
                            changeState(RELEASE_TO_REFRESH);
                        } else if (-pullUpY >= loadmoreDist) {
                            changeState(RELEASE_TO_LOAD);
                        } else {
                            changeState(INIT);
                        }
                    }
                    // The pull-down check comes first. Because only one offset is nonzero, the two
                    // thresholds never compete.
                    requestLayout();
                    // 拉动时不让内容视图滚动
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture is treated like a release, so it can also start a refresh or
            // load.
            case MotionEvent.ACTION_CANCEL:
                if (state == RELEASE_TO_REFRESH) {
                    changeState(REFRESHING);
                    onRefresh(this);
                } else if (state == RELEASE_TO_LOAD) {
                    changeState(LOADING);
                    onLoadMore(this);
                }
                if (pullDownY > 0 || pullUpY < 0) {
                    // While refreshing or loading the view settles at the header or footer height.
                    // Otherwise it goes back to 0.
                    moveBack(state == REFRESHING ? refreshDist : state == LOADING ? loadmoreDist : 0f);
                }
                break;
            default:
                break;
        }
        // Always reports the event handled, so this layout keeps getting the rest of the gesture.
        super.dispatchTouchEvent(ev);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Needs a header, content and footer. The footer is the last child, so extra children
        // between are not positioned here.
        if (getChildCount() < 3) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        refreshView = getChildAt(0);
        contentView = getChildAt(1);
        loadmoreView = getChildAt(getChildCount() - 1);
        if (refreshView.getMeasuredHeight() > 0) {
            refreshDist = refreshView.getMeasuredHeight();
        }
        if (loadmoreView.getMeasuredHeight() > 0) {
            loadmoreDist = loadmoreView.getMeasuredHeight();
        }
        int width = r - l;
        // Since one term is always zero, the sum is the signed offset. With pullDownY 120 and a
        // 200px header, the header spans -80..120 and the content starts at 120.
        int offset = (int) (pullDownY + pullUpY);
        int contentHeight = contentView.getMeasuredHeight();
        refreshView.layout(0, offset - refreshView.getMeasuredHeight(), width, offset);
        contentView.layout(0, offset, width, offset + contentHeight);
        loadmoreView.layout(0, offset + contentHeight, width, offset + contentHeight + loadmoreView.getMeasuredHeight());
    }
}
