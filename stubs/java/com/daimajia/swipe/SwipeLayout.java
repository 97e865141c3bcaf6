// Stand-in for daimajia's SwipeLayout (com.daimajia.swipe:library, not served): a plain frame whose
// last child (the surface) slides horizontally over the first child (the bottom view) when dragged.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private float downX;
    private float startOffset;
    private boolean dragging;
    private boolean open;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private int getDragDistance() {
        return getChildCount() < 2 ? 0 : getChildAt(0).getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                dragging = false;
                View surface = getSurfaceView();
                startOffset = surface == null ? 0 : surface.getTranslationX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    for (SwipeListener l : listeners) {
                        if (open) l.onStartClose(this); else l.onStartOpen(this);
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View surface = getSurfaceView();
        if (surface == null) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                float offset = Math.max(-getDragDistance(), Math.min(0, startOffset + ev.getX() - downX));
                surface.setTranslationX(offset);
                for (SwipeListener l : listeners) l.onUpdate(this, (int) offset, 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocities are always reported as zero in this stub, while the library passes
                // the measured release velocity.
                for (SwipeListener l : listeners) l.onHandRelease(this, 0f, 0f);
                if (-surface.getTranslationX() > getDragDistance() / 2f) open(); else close();
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /**
     * The surface jumps at once here, whereas the library's open() and close() slide it smoothly.
     */
    public void open() {
        View surface = getSurfaceView();
        if (surface == null) return;
        surface.setTranslationX(-getDragDistance());
        open = true;
        for (SwipeListener l : listeners) l.onOpen(this);
    }

    public void close() {
        View surface = getSurfaceView();
        if (surface == null) return;
        surface.setTranslationX(0);
        open = false;
        for (SwipeListener l : listeners) l.onClose(this);
    }
}
