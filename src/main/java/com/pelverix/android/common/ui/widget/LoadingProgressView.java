package com.pelverix.android.common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.pelverix.android.common.ui.ext.R;

/**
 * 加载进度视图：显示时按方向不停旋转其图片
 */
public class LoadingProgressView extends ImageView {
    private boolean mClockwise = true;
    private boolean mShow;

    public LoadingProgressView(Context context) {
        this(context, null);
    }

    public LoadingProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after the ImageView constructor, so its own src is kept unless this drawable
        // attribute is set.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoadingProgressView);
        mClockwise = a.getBoolean(R.styleable.LoadingProgressView_clockwise, true);
        if (a.hasValue(R.styleable.LoadingProgressView_drawable)) {
            setImageDrawable(a.getDrawable(R.styleable.LoadingProgressView_drawable));
        }
        a.recycle();
    }

    public boolean isShow() {
        return mShow;
    }

    /**
     * 开始或停止旋转
     */
    public void setShow(boolean show) {
        mShow = show;
        // Clearing first keeps repeated setShow(true) calls from stacking rotations.
        clearAnimation();
        if (show) {
            // One full turn per second around the view's centre, linear and endless.
            RotateAnimation rotate = new RotateAnimation(0f, mClockwise ? 360f : -360f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1000);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            startAnimation(rotate);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless rotation when the view leaves the window.
        clearAnimation();
        super.onDetachedFromWindow();
    }
}
