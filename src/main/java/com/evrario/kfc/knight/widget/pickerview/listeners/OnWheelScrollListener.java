package com.evrario.kfc.knight.widget.pickerview.listeners;

import com.evrario.kfc.knight.widget.pickerview.assist.WheelView;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when the scrolling is started
 * and onScrollingFinished() method is called after finish of scrolling.
 * The client should use these methods to free some resources and restore them if it needs.
 * <p>The example is stopping timer and starting again:
 * <pre>
 *  WheelView wheel = (WheelView) findViewById(R.id.wheel);
 *  wheel.addScrollingListener(new OnWheelScrollListener() {
 *      public void onScrollingStarted(WheelView wheel) {
 *          stopTimer();
 *      }
 *
 *      public void onScrollingFinished(WheelView wheel) {
 *          startTimer();
 *      }
 *  });
 *</pre>
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
