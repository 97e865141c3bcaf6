/*
 * Thin static wrappers over android.util.Log for five levels, each forwarding tag and message only
 * when LOG_ENABLE is set.
 */
package com.evrario.kfc.knight.jpush;

import android.util.Log;

public class Logger {

    /**
     * A compile-time constant; setting it to false turns every method into a no-op.
     */
    private static final boolean LOG_ENABLE = true;

    public static void i(String tag, String msg) {
        if (LOG_ENABLE)
            Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        if (LOG_ENABLE)
            Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (LOG_ENABLE)
            Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (LOG_ENABLE)
            Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (LOG_ENABLE)
            Log.e(tag, msg);
    }

}
