package com.pelverix.android.common.polling.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Static helpers shared by the polling code; the class holds no state.
 */
public class Util {

    /**
     * 判断屏幕是否亮屏
     */
    public static boolean isScreenOn(Context context) {
        // getSystemService can return null, so the check below reports "off" instead of throwing.
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isScreenOn();
    }

    /**
     * 安全运行代码块
     *
     * @param runnable 代码片段
     */
    public static void runSafe(final Runnable runnable) {
        // Passes an empty handler, so a failure is only printed and then swallowed.
        runSafe(runnable, new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * 安全运行代码块
     *
     * @param runnable 代码片段
     * @param catchRun 捕获到异常后执行片段
     */
    public static void runSafe(final Runnable runnable, final Runnable catchRun) {
        // Catches Throwable, so Errors as well as exceptions are swallowed; a null runnable does
        // nothing.
        try {
            if (runnable != null) {
                runnable.run();
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // The catch handler runs outside the try, so an exception thrown by catchRun does
            // reach the caller.
            if (catchRun != null)
                catchRun.run();
        }
    }
}
