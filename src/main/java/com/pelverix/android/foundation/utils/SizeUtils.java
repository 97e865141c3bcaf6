package com.pelverix.android.foundation.utils;

import com.pelverix.android.foundation.Foundations;

/**
 * 尺寸转换
 */
public final class SizeUtils {

    private SizeUtils() {
    }

    public static int dp2px(float dpValue) {
        float scale = Foundations.getApp().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dp(float pxValue) {
        float scale = Foundations.getApp().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int px2dp(int pxValue) {
        return px2dp((float) pxValue);
    }
}
