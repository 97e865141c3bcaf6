package com.pelverix.android.foundation;

import android.util.DisplayMetrics;

/**
 * 屏幕工具
 */
public final class Screens {

    private Screens() {
    }

    private static DisplayMetrics metrics() {
        return Foundations.getApp().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static float getScreenDensity() {
        return metrics().density;
    }
}
