/*
 * Adds drag, pinch zoom and double-tap reset to an image view by intercepting touch events and
 * setting the image matrix directly. On the first touch it takes over only if the scale type is
 * FIT_CENTER, recording the fitted drawable size and view centre through resetToFit; otherwise
 * every later touch goes to the default handling. dispatchTouchEvent runs a small state machine
 * over mode and saves the matrix and size into transformHelper at each gesture boundary, so
 * updatePosition and applyPinchZoom compute each step from that saved state. Zoom never goes below
 * the fitted width, and while the image sits at fit size, one-finger drags are handed to the
 * parent.
 */
package com.evrario.lib.nxdesign.imguploader.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ZoomImageView extends ImageView {
    // 0: idle, 1: dragging with one finger, 2: pinching with two fingers
    private int mode;
    private final Matrix matrix = new Matrix();
    private float currentWidth;
    private float currentHeight;
    private float fitWidth;
    private float fitHeight;
    /**
     * Raw screen coordinates of the previous down or move, used as the origin of the next drag
     * step.
     */
    private PointF lastTouchPoint = new PointF(0.0F, 0.0F);
    /**
     * Finger spread measured when the second pointer went down; null if it could not be measured.
     */
    private Float originDistance = (float)0;
    // Matrix and size saved at the start of the current gesture
    private final ZoomState transformHelper = new ZoomState((Matrix) null, 0.0F, 0.0F, 7, (DefaultConstructorMarker) null);
    private Float currentDistance = (float)0;
    /**
     * True while the image is at fit size, which makes a one-finger move return false so the
     * parent can scroll. A pinch that zooms in past fit sets it false, and a double tap sets it
     * true again.
     */
    private boolean parentCanDeal = true;
    /**
     * Pivot for pinch scaling: the view centre from resetToFit, shifted by every drag step.
     */
    private PointF middlePointer;
    /**
     * Total drag offset since the last double tap, which doubleClickZoom undoes.
     */
    private float savedDx;
    private float savedDy;
    /**
     * Time of the previous down; null until the first down and again after a double tap.
     */
    private Long firstClickTime;
    private Long secondClickTime;
    private boolean firstTouch = true;
    /**
     * Once false, every event goes straight to the default dispatch.
     */
    private boolean manualModeEnable = true;
    private PointF fitMiddlePointer;

    /**
     * Returns null unless exactly two pointers are down. For pointers at (0, 0) and (30, 40) it
     * gives the midpoint (15, 20) and the distance 50.
     */
    private final Pair<PointF, Float> calculateMidPointAndDistance(MotionEvent event) {
        Log.d("zoomImageView", "pointerCount:" + event.getPointerCount());
        if (event.getPointerCount() != 2) {
            return null;
        } else {
            double dx = (double) event.getX(0) - (double) event.getX(1);
            double dy = (double) event.getY(0) - (double) event.getY(1);
            PointF middlePoint = new PointF((float) (event.getX(0) + event.getX(1)) / (float) 2, (float) (event.getY(0) + event.getY(1)) / (float) 2);
            float distance = (float) Math.sqrt(dx * dx + dy * dy);
            return new Pair<>(middlePoint, distance);
        }
    }

    /**
     * The change is posted, so it takes effect only after the current event has been handled;
     * until then getScaleType still reports FIT_CENTER.
     */
    private final void setScaleTypeMatrix() {
        this.post((Runnable) (new Runnable() {
            public final void run() {
                ZoomImageView.this.setScaleType(ScaleType.MATRIX);
            }
        }));
    }

    /**
     * Moves the image by the difference between two raw points; going from (100, 100) to (110, 95)
     * gives dx 10 and dy -5. It rebuilds the matrix from the saved one plus this step and stores
     * the result back into transformHelper, so the next move adds onto it. middlePointer and the
     * drag totals shift by the same amount.
     */
    private final void updatePosition(PointF movedPoint, PointF eventPoint) {
        float dx = movedPoint.x - eventPoint.x;
        this.savedDx += dx;
        float dy = movedPoint.y - eventPoint.y;
        this.savedDy += dy;
        this.matrix.set((Matrix) this.transformHelper.getMatrix());
        this.matrix.postTranslate(dx, dy);
        float newX = this.middlePointer.x + dx;
        this.middlePointer = new PointF(newX, this.middlePointer.y + dy);
        this.transformHelper.setMatrix(this.matrix);
        Log.d("zoomImageView", "updatePosition:" + dx + "," + dy + ", middlePoint:" + this.middlePointer);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!this.manualModeEnable || this.getDrawable() == null) {
            return super.dispatchTouchEvent(event);
        } else {
            Float distance;
            PointF eventPoint;
            Pair<PointF, Float> midPointAndDistance;
            // Masks off the pointer index so multi-touch actions compare as 0 down, 1 up, 2 move,
            // 5 extra pointer down and 6 pointer up.
            switch (event.getAction() & 255) {
                case 0:
                    // Decides once whether this view handles gestures itself; any scale type other
                    // than FIT_CENTER turns manual mode off for good.
                    if (this.firstTouch) {
                        this.firstTouch = false;
                        boolean fitsCenter = false;
                        if (this.getScaleType() == ScaleType.FIT_CENTER) {
                            this.resetToFit();
                            fitsCenter = true;
                        }
                        this.manualModeEnable = fitsCenter;
                        if (!this.manualModeEnable) {
                            return super.dispatchTouchEvent(event);
                        }
                    }
                    // On the first touch this runs resetToFit again because the posted switch to
                    // MATRIX has not happened yet; on later touches the scale type is MATRIX and
                    // this step is skipped.
                    if (this.getScaleType() == ScaleType.FIT_CENTER) {
                        this.resetToFit();
                    }

                    // Stops the parent from intercepting this gesture; a one-finger move at fit
                    // size lifts this again below.
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                    // A second tap inside the window has already reset the zoom, so the event is
                    // consumed without starting a drag.
                    if (this.isDoubleClick()) {
                        return true;
                    }

                    this.mode = 1;
                    eventPoint = new PointF(event.getRawX(), event.getRawY());
                    this.lastTouchPoint = eventPoint;
                    Log.d("zoomImageView", "down");
                    // Snapshot of the matrix and size at gesture start; drag and pinch steps are
                    // applied relative to it.
                    this.transformHelper.update(this.matrix, this.currentWidth, this.currentHeight);
                    break;
                case 1:
                    Log.d("zoomImageView", "ACTION_UP, pointerNum: " + event.getPointerCount());
                    this.mode = 0;
                    this.transformHelper.update(this.matrix, this.currentWidth, this.currentHeight);
                    break;
                case 2:
                    Log.d("zoomImageView", "ACTION_MOVE, pointernum:" + event.getPointerCount());
                    if (this.mode == 1) {
                        // At fit size a drag belongs to the parent, so interception is re-enabled
                        // and false is returned without setting the image matrix.
                        if (this.parentCanDeal) {
                            this.getParent().requestDisallowInterceptTouchEvent(false);
                            return false;
                        }

                        eventPoint = new PointF(event.getRawX(), event.getRawY());
                        this.updatePosition(eventPoint, this.lastTouchPoint);
                        this.lastTouchPoint = eventPoint;
                    } else {
                        // Mode 0 and mode 2 both reach this branch, but if any number of pointers
                        // other than two is down the distance is null and applyPinchZoom changes
                        // nothing.
                        midPointAndDistance = this.calculateMidPointAndDistance(event);
                        if (midPointAndDistance != null) {
                            distance = midPointAndDistance.getSecond();
                        } else {
                            distance = null;
                        }

                        this.currentDistance = distance;
                        Log.d("zoomImageView", "currentDistance:" + this.currentDistance);
                        this.applyPinchZoom();
                    }
                    break;
                case 5:
                    Log.d("zoomImageView", "pointer_down");
                    // A pinch starts only when exactly the second finger lands; a third finger
                    // leaves the current mode and snapshot alone.
                    if (event.getPointerCount() == 2) {
                        this.mode = 2;
                        this.transformHelper.update(this.matrix, this.currentWidth, this.currentHeight);
                        midPointAndDistance = this.calculateMidPointAndDistance(event);
                        if (midPointAndDistance != null) {
                            distance = midPointAndDistance.getSecond();
                        } else {
                            distance = null;
                        }

                        this.originDistance = distance;
                        Log.d("zoomImageView", "originDistance:" + this.originDistance);
                    }
                    break;
                case 6:
                    Log.d("zoomImageView", "ACTION_POINTER_UP, pointerNum: " + event.getPointerCount());
                    // Lifting any finger ends the gesture and freezes its result; later moves in
                    // mode 0 fall into the pinch branch.
                    this.mode = 0;
                    this.transformHelper.update(this.matrix, this.currentWidth, this.currentHeight);
            }

            // Each event handled here reapplies the matrix, even when only the gesture state
            // changed.
            this.setImageMatrix(this.matrix);
            return true;
        }
    }

    /**
     * Records the drawable bounds as both the current and the fitted size and the view centre as
     * the zoom pivot. It then copies the image matrix produced by FIT_CENTER so that later
     * gestures start from the fitted layout. A drawable must be set, which dispatchTouchEvent
     * checks before calling this.
     */
    private final void resetToFit() {
        this.setScaleTypeMatrix();
        Drawable drawable = this.getDrawable();
        Rect rect = drawable.getBounds();
        this.currentWidth = this.fitWidth = (float) rect.width();
        this.currentHeight = this.fitHeight = (float) rect.height();
        this.middlePointer = new PointF((float) this.getMeasuredWidth() / (float) 2, (float) this.getMeasuredHeight() / (float) 2);
        this.fitMiddlePointer = this.middlePointer;
        Matrix imageMatrix = this.getImageMatrix();
        this.transformHelper.update(imageMatrix, this.currentWidth, this.currentHeight);
        this.matrix.set(this.getImageMatrix());
    }

    /**
     * Compares the time of this down with the previous one. With a first down at 1000 ms, a second
     * at 1150 ms is 150 ms later, so it zooms back and clears both times; a second at 1300 ms is
     * not close enough and becomes the new first down.
     */
    private final boolean isDoubleClick() {
        boolean doubleClick;
        if (this.firstClickTime == null) {
            this.firstClickTime = Long.valueOf(System.currentTimeMillis());
            doubleClick = false;
        } else {
            this.secondClickTime = System.currentTimeMillis();
            long interval = this.secondClickTime.longValue() - this.firstClickTime.longValue();
            // Two taps within 200 ms count as a double click
            if (interval < 200L) {
                this.doubleClickZoom();
                this.secondClickTime = this.firstClickTime = (Long) null;
                doubleClick = true;
            } else {
                this.firstClickTime = this.secondClickTime;
                this.secondClickTime = (Long) null;
                doubleClick = false;
            }
        }

        return doubleClick;
    }

    /**
     * Scales the saved matrix by fitWidth over the saved width around the fitted centre, so with
     * 1000 / 2000 = 0.5 a doubled image is halved. It then translates by the accumulated drag
     * times the same rate and resets sizes, pivot, drag totals and parentCanDeal to their fitted
     * values.
     */
    private final void doubleClickZoom() {
        float rate = this.fitWidth / this.transformHelper.getWidth();
        this.matrix.set(this.transformHelper.getMatrix());
        this.matrix.postScale(rate, rate, this.fitMiddlePointer.x, this.fitMiddlePointer.y);
        this.matrix.postTranslate(-this.savedDx * rate, -this.savedDy * rate);
        StringBuilder builder = (new StringBuilder()).append("postTranslate:dx=");
        builder = builder.append(this.fitMiddlePointer.x - this.middlePointer.x).append(", dy=");
        Log.d("onDoubleClick", builder.append(this.fitMiddlePointer.y - this.middlePointer.y).toString());
        this.transformHelper.update(this.matrix, this.currentWidth, this.currentHeight);
        this.currentWidth = this.fitWidth;
        this.currentHeight = this.fitHeight;
        this.middlePointer = new PointF(this.fitMiddlePointer.x, this.fitMiddlePointer.y);
        this.parentCanDeal = true;
        this.savedDx = (float) 0;
        this.savedDy = (float) 0;
    }

    /**
     * Scales the gesture-start matrix by the ratio of the current finger distance to the starting
     * one, always from the saved state rather than the last step, so the rate covers the whole
     * pinch. With fitWidth 1000 and a saved width of 1000, a rate of 0.8 would give 800, so
     * safeRate becomes 1.0 and parentCanDeal turns true. A rate of 1.5 passes through unchanged,
     * giving a width of 1500 and parentCanDeal false.
     */
    private final void applyPinchZoom() {
        Log.d("zoomImageView", "currentDistance:" + this.currentDistance + ", originDistance:" + this.originDistance);
        if (this.currentDistance != null && this.originDistance != null) {
            float rate = this.currentDistance.floatValue() / this.originDistance.floatValue();
            Log.d("zoomImageView", "rate:" + rate);
            this.matrix.set(this.transformHelper.getMatrix());
            this.currentWidth = this.transformHelper.getWidth();
            this.currentHeight = this.transformHelper.getHeight();
            // Never shrink the image below its fitted width
            float safeRate = rate;
            if (this.currentWidth * rate <= this.fitWidth) {
                safeRate = this.fitWidth / this.currentWidth;
            }

            this.parentCanDeal = safeRate != rate;
            Log.d("zoomImageView", "safeRate:" + safeRate + ", fitWidth/currentWidth = " + this.fitWidth / this.currentWidth + ", rate=" + rate);
            // When middlePointer is null, scaling pivots at the matrix origin instead.
            if (this.middlePointer != null) {
                this.matrix.postScale(safeRate, safeRate, this.middlePointer.x, this.middlePointer.y);
            } else {
                this.matrix.postScale(safeRate, safeRate);
            }

            this.currentWidth *= safeRate;
            this.currentHeight *= safeRate;
        }

    }

    public final PointF getMiddlePointer() {
        return this.middlePointer;
    }

    public final float getSavedDx() {
        return this.savedDx;
    }

    public final float getSavedDy() {
        return this.savedDy;
    }

    public final float getFitWidth() {
        return this.fitWidth;
    }

    public final float getFitHeight() {
        return this.fitHeight;
    }

    public final Long getFirstClickTime() {
        return this.firstClickTime;
    }

    public final Long getSecondClickTime() {
        return this.secondClickTime;
    }

    public final float getCurrentWidth() {
        return this.currentWidth;
    }

    public final float getCurrentHeight() {
        return this.currentHeight;
    }

    public final int getMode() {
        return this.mode;
    }

    public final PointF getFitMiddlePointer() {
        return this.fitMiddlePointer;
    }

    /**
     * The setters overwrite gesture state directly and touch neither the image matrix nor
     * transformHelper, so any values set here must stay consistent with both.
     */
    public final void setCurrentWidth(float currentWidth) {
        this.currentWidth = currentWidth;
    }

    public final void setCurrentHeight(float currentHeight) {
        this.currentHeight = currentHeight;
    }

    public final void setFitWidth(float fitWidth) {
        this.fitWidth = fitWidth;
    }

    public final void setFitHeight(float fitHeight) {
        this.fitHeight = fitHeight;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Setting this true makes the next down repeat the FIT_CENTER check and resetToFit, provided
     * manualModeEnable is still true.
     */
    public final void setFirstTouch(boolean firstTouch) {
        this.firstTouch = firstTouch;
    }

    public final void setManualModeEnable(boolean manualModeEnable) {
        this.manualModeEnable = manualModeEnable;
    }

    public final void setFitMiddlePointer(PointF fitMiddlePointer) {
        this.fitMiddlePointer = fitMiddlePointer;
    }

    public final void setParentCanDeal(boolean parentCanDeal) {
        this.parentCanDeal = parentCanDeal;
    }

    public final void setMiddlePointer(PointF middlePointer) {
        this.middlePointer = middlePointer;
    }

    public final void setSavedDx(float savedDx) {
        this.savedDx = savedDx;
    }

    public final void setSavedDy(float savedDy) {
        this.savedDy = savedDy;
    }

    public final void setFirstClickTime(Long firstClickTime) {
        this.firstClickTime = firstClickTime;
    }

    public final void setSecondClickTime(Long secondClickTime) {
        this.secondClickTime = secondClickTime;
    }

    // Falls back to the default value for every argument whose bit is set in mask.
    public ZoomImageView(Context context, AttributeSet attrs, int defStyle, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? (AttributeSet) null : attrs, (mask & 4) != 0 ? 0 : defStyle);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ZoomImageView(Context context) {
        // Mask 6 replaces both attrs and defStyle with their defaults, null and 0.
        this(context, (AttributeSet) null, 0, 6, (DefaultConstructorMarker) null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 4, (DefaultConstructorMarker) null);
    }
}
