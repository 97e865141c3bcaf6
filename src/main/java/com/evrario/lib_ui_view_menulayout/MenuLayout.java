/*
 * Arranges children in a grid of numberPerLine columns, filling rows left to right, then top to
 * bottom. onMeasure works out one column width and forces every child to it. When the height is
 * wrap_content, it also sizes itself from the row count and the first child's height. onLayout
 * takes the cell size again from the first child and places each child by row and column, with
 * dividers between cells. Compact mode uses the first child's fixed width and centres each row.
 * Setters change the settings and request a new layout.
 */
package com.evrario.lib_ui_view_menulayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;

@Metadata
public final class MenuLayout extends ViewGroup {
    /**
     * Columns per row; it must be at least 1, since row and column indices divide by it.
     */
    private int numberPerLine;
    private float dividerHorizontal;
    private float dividerVertical;
    private boolean isCompact;
    /**
     * Cell size shared by every child, set in onLayout; children after the first never influence
     * it.
     */
    private int childWidth;
    private int childHeight;

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        Intrinsics.checkParameterIsNotNull(child, "child");
        Log.e("menulayout", "measurechild");
        LayoutParams layoutParams = child.getLayoutParams();
        child.measure(getChildMeasureSpec(parentWidthMeasureSpec, 0, layoutParams.width), getChildMeasureSpec(parentHeightMeasureSpec, 0, layoutParams.height));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Log.e("menulayout", "onlayout");
        if (getChildCount() > 0) {
            if (this.isCompact) {
                View childAt = getChildAt(0);
                Intrinsics.checkExpressionValueIsNotNull(childAt, "getChildAt(0)");
                this.childWidth = childAt.getMeasuredWidth();
            } else {
                // E.g. width 1000, paddings 20 and 20, divider 10, three per line: (960 - 20) / 3
                // = 313 px per column.
                this.childWidth = (int) ((((float) ((getMeasuredWidth() - getPaddingLeft()) - getPaddingRight())) - (this.dividerHorizontal * ((float) (this.numberPerLine - 1)))) / ((float) this.numberPerLine));
            }
            View childAt2 = getChildAt(0);
            Intrinsics.checkExpressionValueIsNotNull(childAt2, "getChildAt(0)");
            this.childHeight = childAt2.getMeasuredHeight();
        }
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Row is i / numberPerLine; with three per line child 4 sits in row 1, so top =
            // paddingTop + childHeight + dividerVertical.
            int top = (int) (((float) getPaddingTop()) + (((float) (i / this.numberPerLine)) * (((float) this.childHeight) + this.dividerVertical)));
            // Compact rows are centered horizontally, otherwise they start at the left padding.
            float startX;
            if (this.isCompact) {
                // E.g. width 1000, three columns of 200, divider 10: (1000 - 600 - 20) / 2 = 190;
                // padding is not counted here.
                startX = (((float) (getMeasuredWidth() - (this.numberPerLine * this.childWidth))) - (this.dividerHorizontal * ((float) (this.numberPerLine - 1)))) / 2;
            } else {
                startX = getPaddingLeft();
            }
            // Column is i % numberPerLine, each step moving one cell width plus one divider.
            int left = (int) (startX + (((float) (i % this.numberPerLine)) * (((float) this.childWidth) + this.dividerHorizontal)));
            getChildAt(i).layout(left, top, this.childWidth + left, this.childHeight + top);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        View.MeasureSpec.getSize(heightMeasureSpec);
        int width = 0;
        boolean hasChildWidth = false;
        // Only a fixed first-child width (zero or more) is used; MATCH_PARENT and WRAP_CONTENT are
        // negative and fall back to sharing the width.
        if (this.isCompact && getChildCount() > 0) {
            View childAt = getChildAt(0);
            Intrinsics.checkExpressionValueIsNotNull(childAt, "getChildAt(0)");
            if (childAt.getLayoutParams().width >= 0) {
                View childAt2 = getChildAt(0);
                Intrinsics.checkExpressionValueIsNotNull(childAt2, "getChildAt(0)");
                width = childAt2.getLayoutParams().width;
                hasChildWidth = true;
            }
        }
        if (!hasChildWidth) {
            width = (int) ((((float) ((size - getPaddingLeft()) - getPaddingRight())) - (this.dividerHorizontal * ((float) (this.numberPerLine - 1)))) / ((float) this.numberPerLine));
        }
        // 1073741824 is MeasureSpec.EXACTLY, so every child gets exactly the column width while
        // the height spec passes through unchanged.
        measureChildren(View.MeasureSpec.makeMeasureSpec(width, 1073741824), heightMeasureSpec);
        // -2 is WRAP_CONTENT; only then is the height computed, and the width always takes the
        // spec's size.
        if (getLayoutParams().height == -2) {
            int height;
            if (getChildCount() > 0) {
                // Number of rows needed to hold all children.
                int rows = ((getChildCount() + this.numberPerLine) - 1) / this.numberPerLine;
                // Rounding up: 7 children at 3 per line give (7 + 2) / 3 = 3 rows and so two
                // vertical dividers.
                float dividers = ((float) (rows - 1)) * this.dividerVertical;
                View childAt = getChildAt(0);
                Intrinsics.checkExpressionValueIsNotNull(childAt, "getChildAt(0)");
                height = (int) (dividers + (childAt.getMeasuredHeight() * rows) + getPaddingTop() + getPaddingBottom());
            } else {
                height = getPaddingTop() + getPaddingBottom();
            }
            setMeasuredDimension(size, height);
        } else {
            // Any other height is measured by the default logic from the specs alone.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Each setter stores its value and calls requestLayout, so onMeasure and onLayout run again
     * with it; divider values are pixels.
     */
    public final void setDeviderHorizontal(float divider) {
        this.dividerHorizontal = divider;
        requestLayout();
    }

    public final void setDeviderVertical(float divider) {
        this.dividerVertical = divider;
        requestLayout();
    }

    public final void setIsCompact(boolean compact) {
        this.isCompact = compact;
        requestLayout();
    }

    public final void setNumberPerLine(int number) {
        Log.e("menulayout", "setNumberPerLine");
        this.numberPerLine = number;
        requestLayout();
    }

    public MenuLayout(Context context) {
        this(context, null, 0, 6, null);
    }

    public MenuLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public MenuLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.numberPerLine = 3;
        // Missing attributes fall back to 3 columns, zero dividers and non-compact mode.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.MenuLayout);
        this.numberPerLine = obtainStyledAttributes.getInt(R.styleable.MenuLayout_numberperline, 3);
        this.dividerHorizontal = obtainStyledAttributes.getDimension(R.styleable.MenuLayout_deviderWidthHorizontal, 0.0f);
        this.dividerVertical = obtainStyledAttributes.getDimension(R.styleable.MenuLayout_deviderWidthVertical, 0.0f);
        this.isCompact = obtainStyledAttributes.getBoolean(R.styleable.MenuLayout_isCompact, false);
        // The TypedArray is recycled once read, so every value is copied into a field first.
        obtainStyledAttributes.recycle();
    }

    public /* synthetic */ MenuLayout(Context context, AttributeSet attributeSet, int defStyleAttr, int i2, DefaultConstructorMarker marker) {
        // Bits 2 and 4 of the mask replace the attribute set with null and the style with 0, as
        // the shorter constructors request.
        this(context, (i2 & 2) != 0 ? (AttributeSet) null : attributeSet, (i2 & 4) != 0 ? 0 : defStyleAttr);
    }
}
