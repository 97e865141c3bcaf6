/*
 * A scroll view whose measured height never exceeds 130 dp, so taller content scrolls within that
 * bound.
 */
package com.pelverix.android.common.ui.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class CommonDialogScrollview extends ScrollView {

    private Context mContext;

    public CommonDialogScrollview(Context context) {
        super(context);
        init(context);
    }

    public CommonDialogScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonDialogScrollview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    /*
     * Limits the height of this view to at most 130dp.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height;
        View child = getChildAt(0);
        // Expects exactly one child at index 0 and measures it with this view's own specs.
        child.measure(widthMeasureSpec, heightMeasureSpec);

        // Converts 130 dp to pixels, rounded to the nearest pixel. At density 3.0, 130 × 3 + 0.5 =
        // 390.5, which truncates to 390 px.
        final int MAX_HEIGHT = (int) (130 * mContext.getResources().getDisplayMetrics().density + 0.5f);
        height = child.getMeasuredHeight();
        if (height > MAX_HEIGHT) {
            height = MAX_HEIGHT;
        }
        setMeasuredDimension(widthMeasureSpec, height);
    }
}
