/*
 * Draws a horizontal progress bar with rounded ends. Each draw clips the canvas to a rounded
 * rectangle the size of the view, fills it with the background color, then draws a rounded
 * rectangle from the left edge whose width is the view width scaled by progress out of
 * MAX_PROGRESS. Both colors are kept as color resource ids and resolved on every draw. Radius,
 * colors and starting progress come from XML attributes when given, otherwise from the static
 * defaults. Each setter stores its value and calls invalidate, so the next onDraw shows it.
 */
package com.evrario.upgrade.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evrario.upgrade.R;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;

@Metadata
public final class UpgradeProgressBar extends View {
    /**
     * Progress runs from MIN_PROGRESS 0 to MAX_PROGRESS 100; the default radius is 5 pixels, the
     * same units getDimension returns.
     */
    private static final int MIN_PROGRESS;
    @SuppressLint({"ResourceType"})
    private static final int DEFAULT_BACKGROUND_COLOR;
    @SuppressLint({"ResourceType"})
    private static final int DEFAULT_PROGRESS_COLOR;
    private static int MAX_PROGRESS;
    public static final Companion Companion;
    private static float DEFAULT_RADIUS;
    /**
     * Holds a color resource id, not a color value; onDraw resolves it through
     * getResources().getColor.
     */
    private int progressColor;
    private int progressBackgroundColor;
    private float radius;
    private int progress;

    @Override
    @SuppressLint({"DrawAllocation", "ResourceType"})
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The filled part is never narrower than its two rounded ends.
        int progressWidth = (float)(this.getWidth() * this.progress / MAX_PROGRESS) < (float)2 * this.radius ? (int)((float)2 * this.radius) : this.getWidth() * this.progress / MAX_PROGRESS;
        float radius = this.radius;
        RectF clipRectF = new RectF((float)0, (float)0, (float)width, (float)height);
        Path clipPath = new Path();
        // Clipping to this rounded shape is what rounds the corners of the plain background
        // rectangle drawn below.
        clipPath.addRoundRect(clipRectF, this.radius, this.radius, Path.Direction.CCW);
        if (canvas != null) {
            canvas.clipPath(clipPath);
        }

        Paint paint = new Paint(1);
        paint.setColor(this.getResources().getColor(this.progressBackgroundColor));
        Rect progressBackgroundRect = new Rect(0, 0, width, height);
        if (canvas != null) {
            canvas.drawRect(progressBackgroundRect, paint);
        }

        // The same Paint is reused: only its color changes between the background fill and the
        // progress fill.
        paint.setColor(this.getResources().getColor(this.progressColor));
        RectF progressRectF = new RectF((float)0, (float)0, progressWidth, (float)height);
        Path progressPath = new Path();
        // Uses the same radius as the clip, so a full bar lines up with the rounded outline.
        progressPath.addRoundRect(progressRectF, radius, radius, Path.Direction.CCW);
        if (canvas != null) {
            canvas.drawPath(progressPath, paint);
        }

    }

    /**
     * An unchanged value returns without a redraw. Values above MAX_PROGRESS are stored as
     * MAX_PROGRESS, so setProgress(150) stores 100.
     */
    public final void setProgress(int progress) {
        if (this.progress == progress) {
            return;
        }
        this.progress = progress >= MAX_PROGRESS ? MAX_PROGRESS : progress;
        this.invalidate();
    }

    /**
     * Takes a color resource id; onDraw resolves it on the next draw.
     */
    public final void setProgressBackgroundColorRes$lib_android_upgrade_release(int colorRes) {
        this.progressBackgroundColor = colorRes;
        this.invalidate();
    }

    public final void setProgressColorRes$lib_android_upgrade_release(int colorRes) {
        this.progressColor = colorRes;
        this.invalidate();
    }

    /**
     * Defaults are set first, so a view without attributes, or one that omits some of them, keeps
     * the static values. The TypedArray must be recycled after reading.
     */
    public UpgradeProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.progressColor = DEFAULT_PROGRESS_COLOR;
        this.progressBackgroundColor = DEFAULT_BACKGROUND_COLOR;
        this.radius = DEFAULT_RADIUS;
        this.progress = MIN_PROGRESS;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UpgradeProgressBar, defStyleAttr, defStyleAttr);
            this.progressColor = typedArray.getResourceId(R.styleable.UpgradeProgressBar_lib_upgrade_progress_color, DEFAULT_PROGRESS_COLOR);
            this.progressBackgroundColor = typedArray.getResourceId(R.styleable.UpgradeProgressBar_lib_upgrade_progress_background_color, DEFAULT_BACKGROUND_COLOR);
            this.radius = typedArray.getDimension(R.styleable.UpgradeProgressBar_lib_upgrade_progress_radius, DEFAULT_RADIUS);
            this.progress = typedArray.getInt(R.styleable.UpgradeProgressBar_lib_upgrade_progress, MIN_PROGRESS);
            typedArray.recycle();
        }

    }

    // Bits of the mask pick the default for each omitted argument.
    public UpgradeProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // With mask 6 both attrs and defStyleAttr take defaults; with mask 4 only defStyleAttr
        // becomes 0.
        this(context, (mask & 2) != 0 ? (AttributeSet)null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public UpgradeProgressBar(Context context, AttributeSet attrs) {
        // Mask 4 keeps the given attrs and uses defStyleAttr 0.
        this(context, attrs, 0, 4, (DefaultConstructorMarker)null);
    }

    public UpgradeProgressBar(Context context) {
        // Mask 6 passes null attrs and defStyleAttr 0, so only the static defaults apply.
        this(context, (AttributeSet)null, 0, 6, (DefaultConstructorMarker)null);
    }

    static {
        MIN_PROGRESS = 0;
        DEFAULT_RADIUS = 5.0F;
        MAX_PROGRESS = 100;
        Companion = new Companion((DefaultConstructorMarker)null);
        DEFAULT_PROGRESS_COLOR = R.color.lib_upgrade_color_theme;
        DEFAULT_BACKGROUND_COLOR = R.color.lib_upgrade_color_progress_background;
        DEFAULT_RADIUS = 5.0F;
        MAX_PROGRESS = 100;
    }

    /**
     * Companion has no members; its public constructor taking the marker only calls the private
     * one.
     */
    @Metadata
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
