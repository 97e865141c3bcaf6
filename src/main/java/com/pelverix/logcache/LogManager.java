/*
 * Static entry point that forwards init, write and flush to the shared LogServiceImpl singleton,
 * printing and swallowing any Throwable so no logging call throws to its caller.
 */
package com.pelverix.logcache;

import android.content.Context;

public class LogManager {
    private static LogService getService() {
        return LogServiceImpl.getInstance();
    }

    public static void init(Context context, LogConfig logConfig) {
        try {
            getService().init(context, logConfig);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    public static void write(String content) {
        try {
            getService().write(content);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Maps to flushToDisk, not sendPending, so no upload is woken here.
     */
    public static void flush() {
        try {
            getService().flushToDisk();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
