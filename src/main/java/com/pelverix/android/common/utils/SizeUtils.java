package com.pelverix.android.common.utils;

import android.content.Context;

/**
 * 尺寸转换
 */
public final class SizeUtils {

    private SizeUtils() {
    }

    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest value for non-negative input: 11dp at density 1.5 is
        // 16.5, giving 17.
        return (int) (dpValue * scale + 0.5f);
    }
}
