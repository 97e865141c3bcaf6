package com.pelverix.android.common.ui.loadingprogress;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 加载进度视图，同 {@link com.pelverix.android.common.ui.widget.LoadingProgressView}
 */
public class LoadingProgressView extends com.pelverix.android.common.ui.widget.LoadingProgressView {

    /**
     * This class adds nothing; each constructor passes straight to the parent.
     */
    public LoadingProgressView(Context context) {
        super(context);
    }

    public LoadingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
