package com.pelverix.android.log;

import android.util.Log;

/**
 * 日志输出
 */
public final class LogUtils {

    private static final String TAG = "LogUtils";
    private static final int LEVEL = Log.VERBOSE;

    private LogUtils() {
    }

    public static boolean isLoggable(int level) {
        return level >= LEVEL;
    }

    public static void d(String msg) {
        if (isLoggable(Log.DEBUG)) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (isLoggable(Log.INFO)) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (isLoggable(Log.ERROR)) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
