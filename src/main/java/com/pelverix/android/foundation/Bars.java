package com.pelverix.android.foundation;

/**
 * 状态栏工具
 */
public final class Bars {

    private Bars() {
    }

    public static int getStatusBarHeight() {
        // Throws IllegalStateException until Foundations.install has run. Returns 0 when the
        // dimension is not defined.
        android.content.res.Resources resources = Foundations.getApp().getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
