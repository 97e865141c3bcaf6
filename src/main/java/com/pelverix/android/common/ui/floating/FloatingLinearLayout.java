/*
 * Root layout that FloatingWindow puts its content view into. It turns raw screen touches into
 * per-event drag deltas and a release callback, which the owner uses to move and snap the window.
 * It keeps the last touch position between events and reports through two listener fields that the
 * owner sets.
 */
package com.pelverix.android.common.ui.floating;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;

class FloatingLinearLayout extends LinearLayout {

    public FloatingLinearLayout(Context context) {
        super(context);
    }

    public FloatingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FloatingLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        super.onKeyUp(keyCode, event);
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key events are reported as handled after the children have seen them.
        super.dispatchKeyEvent(event);
        return true;
    }

    private int x, y;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // super runs first so child views still receive the touch. Returning true, including on
        // ACTION_DOWN, keeps the rest of the gesture coming to this view.
        super.dispatchTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are screen based, so they stay stable while the window moves
                // under the finger.
                x = (int) event.getRawX();
                y = (int) event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                int nowX = (int) event.getRawX();
                int nowY = (int) event.getRawY();
                // Deltas are taken against the previous event, then the reference advances.
                // Example: down at 100, then moves to 112 and 115, reports 12 and then 3.
                int movedX = nowX - x;
                int movedY = nowY - y;
                x = nowX;
                y = nowY;
                if (onTouchMovedListener != null) {
                    onTouchMovedListener.onTouchMoved(movedX, movedY);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (onTouchEndListener != null) {
                    // Both screen and in-view positions are passed, so the receiver can find the
                    // window's left and top as the screen position minus the in-view position.
                    onTouchEndListener.onTouchEnd(event.getRawX(), event.getRawY(), event.getX(), event.getY());
                }
                break;
        }
        return true;
    }

    OnTouchEndListener onTouchEndListener;
    OnTouchMovedListener onTouchMovedListener;

    interface OnTouchEndListener {
        void onTouchEnd(float xInScreen, float yInScreen, float xInView, float yInView);
    }

    interface OnTouchMovedListener {
        void onTouchMoved(int movedX, int movedY);
    }
}
