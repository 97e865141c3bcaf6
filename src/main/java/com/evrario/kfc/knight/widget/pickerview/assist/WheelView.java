package com.evrario.kfc.knight.widget.pickerview.assist;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.evrario.kfc.knight.widget.pickerview.adapters.WheelViewAdapter;
import com.evrario.kfc.knight.widget.pickerview.listeners.OnWheelChangedListener;
import com.evrario.kfc.knight.widget.pickerview.listeners.OnWheelClickedListener;
import com.evrario.kfc.knight.widget.pickerview.listeners.OnWheelScrollListener;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical wheel: shows visibleItems rows of its adapter around the current item, which sits in the
 * middle. Dragging or flinging moves the rows; when the wheel stops it snaps to the nearest row.
 */
public class WheelView extends View {

    private static final int DEF_VISIBLE_ITEMS = 5;

    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    /**
     * 0 means not measured yet. measuredItemHeight caches the first positive row height here, and
     * onMeasure resets it.
     */
    private int itemHeight = 0;
    private boolean isCyclic = false;
    private WheelViewAdapter viewAdapter;

    private LinearLayout itemsLayout;
    /**
     * Pixels the rows are moved from rest; a positive value moves them down, toward earlier items.
     */
    private int scrollingOffset;
    /**
     * Set on the first doScroll and cleared in justify, so onScrollingStarted and
     * onScrollingFinished fire once per scroll.
     */
    private boolean isScrollingPerformed;
    private float lastTouchedY;
    private float downY;
    /**
     * The Scroller's previous y; each fling frame scrolls by the difference from it.
     */
    private int lastScrollY;

    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
    private final List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildItems();
        }

        @Override
        public void onInvalidated() {
            rebuildItems();
        }
    };

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            // Each animation frame applies the Scroller's movement since the previous frame; once
            // the fling ends, the wheel snaps to a row.
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                doScroll(y - lastScrollY);
                lastScrollY = y;
                postOnAnimation(this);
            } else if (isScrollingPerformed) {
                justify();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                // Every fling starts at 0, hence the reset above. The y bounds are effectively
                // unlimited; doScroll clamps at the ends of a non-cyclic wheel.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
                postOnAnimation(scrollStep);
                return true;
            }
        });
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        // Unregistering first stops changes in the old adapter from rebuilding this wheel.
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (this.viewAdapter != null) {
            this.viewAdapter.registerDataSetObserver(dataObserver);
        }
        rebuildItems();
    }

    public boolean isCyclic() {
        return isCyclic;
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        rebuildItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    public void setCurrentItem(int index, boolean animated) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                // An out-of-range index is ignored on a non-cyclic wheel.
                return;
            }
            // Wraps in both directions: with 10 items, -1 becomes 9 and 12 becomes 2.
            index = ((index % count) + count) % count;
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // The drag offset is cleared here; doScroll restores its sub-row remainder afterwards.
            scrollingOffset = 0;
            // Listeners are told before the rows are rebuilt.
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            rebuildItems();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void removeClickingListener(OnWheelClickedListener listener) {
        clickingListeners.remove(listener);
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /**
     * Builds the rows from currentItem - visibleItems/2 - 1 to currentItem + visibleItems/2 + 1; the
     * extra row on each side shows while dragging.
     */
    private void rebuildItems() {
        if (itemsLayout == null) {
            itemsLayout = new LinearLayout(getContext());
            itemsLayout.setOrientation(LinearLayout.VERTICAL);
        }
        itemsLayout.removeAllViews();
        int count = itemsCount();
        // With visibleItems 5, half is 3, giving rows currentItem-3 to currentItem+3, 7 in all.
        int half = visibleItems / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            View view = null;
            // The count > 0 check also keeps the modulo below from dividing by zero.
            if (count > 0 && (isCyclic || (i >= 0 && i < count))) {
                view = viewAdapter.getItem(((i % count) + count) % count, null, itemsLayout);
            } else if (viewAdapter != null) {
                view = viewAdapter.getEmptyItem(null, itemsLayout);
            }
            if (view == null) {
                // A blank view fills every empty slot, so the current row always stays at index
                // half.
                view = new View(getContext());
            }
            // A view still attached elsewhere must be detached first, otherwise addView throws.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            itemsLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        requestLayout();
        invalidate();
    }

    private int measuredItemHeight() {
        if (itemHeight != 0) {
            return itemHeight;
        }
        if (itemsLayout != null) {
            for (int i = 0; i < itemsLayout.getChildCount(); i++) {
                int h = itemsLayout.getChildAt(i).getMeasuredHeight();
                if (h > 0) {
                    itemHeight = h;
                    return h;
                }
            }
        }
        // Before any row is measured, a share of the view height is used; this is 0 before the
        // first layout.
        return getHeight() > 0 ? getHeight() / visibleItems : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (itemsLayout == null) {
            rebuildItems();
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Rows get the exact width and unlimited height, so each takes its natural height.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Cleared so that a changed row height after a rebuild is picked up.
        itemHeight = 0;
        int height = measuredItemHeight() * visibleItems;
        // An exact height from the parent wins; otherwise the wheel is visibleItems rows tall.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        itemsLayout.layout(0, 0, right - left, itemsLayout.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemsLayout == null || itemsCount() == 0) {
            return;
        }
        int h = measuredItemHeight();
        // The row of currentItem is index visibleItems/2 + 1 in itemsLayout; it is drawn centred.
        int centreRowTop = (visibleItems / 2 + 1) * h;
        // With height 250, h 50 and visibleItems 5: centreRowTop is 150, top is 100 - 150 = -50,
        // and the current row is drawn at 100 to 150, the middle of the view.
        int top = (getHeight() - h) / 2 - centreRowTop + scrollingOffset;
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        canvas.translate(0, top);
        itemsLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            // Events are still consumed when disabled or empty, so the parent does not act on
            // them.
            return true;
        }
        // Only a fling returns true here; the UP of a fling then skips justify, and scrollStep
        // snaps once the fling ends.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastTouchedY = event.getY();
                downY = lastTouchedY;
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is cut to whole pixels, and lastTouchedY moves only after a pixel has
                // passed, so slow moves still add up.
                int delta = (int) (event.getY() - lastTouchedY);
                if (delta != 0) {
                    doScroll(delta);
                    lastTouchedY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap means no scrolling took place and the finger moved less than half a row.
                if (!isScrollingPerformed && Math.abs(event.getY() - downY) < measuredItemHeight() / 2f) {
                    int h = measuredItemHeight();
                    // Rows from the centre, rounded to the nearest: with height 250 and h 50, y
                    // 210 gives 1.7 + 0.5, so 2 rows down; y 140 gives 0.3 + 0.5, so 0, a click on
                    // the current row.
                    int offset = h == 0 ? 0 : (int) ((event.getY() - getHeight() / 2f) / h + (event.getY() > getHeight() / 2f ? 0.5f : -0.5f));
                    if (offset == 0) {
                        for (OnWheelClickedListener listener : clickingListeners) {
                            listener.onItemClicked(this, currentItem);
                        }
                    } else {
                        setCurrentItem(currentItem + offset);
                    }
                } else {
                    justify();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void doScroll(int delta) {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
        scrollingOffset += delta;
        int h = measuredItemHeight();
        if (h == 0) {
            return;
        }
        int count = itemsCount();
        // Whole rows passed: with h 50 and an offset of 120, steps is 2, and 20 is left over.
        int steps = scrollingOffset / h;
        int pos = currentItem - steps;
        if (isCyclic) {
            pos = ((pos % count) + count) % count;
        } else if (pos < 0) {
            steps = currentItem;
            pos = 0;
            // At the first item the wheel can be pulled at most half a row past it.
            scrollingOffset = Math.min(scrollingOffset, steps * h + h / 2);
        } else if (pos >= count) {
            steps = currentItem - count + 1;
            pos = count - 1;
            // At the last item the same half-row limit applies in the other direction.
            scrollingOffset = Math.max(scrollingOffset, steps * h - h / 2);
        }
        int offset = scrollingOffset;
        if (pos != currentItem) {
            setCurrentItem(pos);
            // Keeps the remainder that setCurrentItem cleared, so the rows do not jump.
            scrollingOffset = offset - steps * h;
        }
        invalidate();
    }

    /**
     * Snaps to the nearest row and reports the end of scrolling.
     */
    private void justify() {
        int h = measuredItemHeight();
        // More than half a row moves one row in the drag direction; at the end of a non-cyclic
        // wheel it stays put.
        if (h != 0 && Math.abs(scrollingOffset) > h / 2) {
            int step = scrollingOffset > 0 ? 1 : -1;
            int pos = currentItem - step;
            if (isCyclic || (pos >= 0 && pos < itemsCount())) {
                setCurrentItem(isCyclic ? ((pos % itemsCount()) + itemsCount()) % itemsCount() : pos);
            }
        }
        scrollingOffset = 0;
        invalidate();
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }
}
