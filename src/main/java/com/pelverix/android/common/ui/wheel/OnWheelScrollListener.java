package com.pelverix.android.common.ui.wheel;

/**
 * Wheel scrolled listener interface. 滚轮滚动监听器界面。 The onScrollingStarted() method is
 * called when the user starts dragging. 当用户开始拖动时滚动启动。 The
 * onScrollingFinished() method is called when the entire dragging operation is
 * over
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started. 回调方法被邀请当滚动开始。
     * 
     * @param wheel
     *            the wheel view 轮视图
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended. 回调方法被邀请当滚动结束。
     * 
     * @param wheel
     *            the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
