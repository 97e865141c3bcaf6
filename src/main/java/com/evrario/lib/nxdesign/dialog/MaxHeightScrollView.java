/*
 * Scroll view that keeps the caller's width constraint but replaces the height spec with an
 * at-most limit of 230dp, so it may be shorter than that but never taller. Content beyond the
 * limit scrolls.
 */
package com.evrario.lib.nxdesign.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;

@Metadata
public final class MaxHeightScrollView extends ScrollView {
    public MaxHeightScrollView(Context context) {
        this(context, null, 0, 6, null);
    }

    public MaxHeightScrollView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, null);
    }

    public MaxHeightScrollView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    /**
     * Fills in defaults from the mask bits: mask 6 nulls attributeSet and zeroes defStyleAttr, and
     * mask 4 only zeroes defStyleAttr.
     */
    public MaxHeightScrollView(Context context, AttributeSet attributeSet, int defStyleAttr, int defaultsMask, DefaultConstructorMarker marker) {
        this(context, (defaultsMask & 2) != 0 ? (AttributeSet) null : attributeSet, (defaultsMask & 4) != 0 ? 0 : defStyleAttr);
    }

    /**
     * Integer.MIN_VALUE is MeasureSpec.AT_MOST. The incoming height spec is ignored, so a taller
     * limit from the parent is discarded.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is capped at 230dp
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(NXDialog.INSTANCE.dp2px(230.0f), Integer.MIN_VALUE));
    }
}
