// Stand-in for Bugly's CrashReport (the served AAR would try to reach its servers). It reports
// nothing out: it puts itself in front of the uncaught-exception handler, hands each crash to the
// app's CrashHandleCallback, then passes the crash on to the handler that was there before.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashReport {
    /** Crash type of a Java crash, as Bugly numbers it. */
    public static final int CRASHTYPE_JAVA_CRASH = 0;

    public static class CrashHandleCallback {
        public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }
    }

    public static class UserStrategy {
        private final Context context;
        private CrashHandleCallback crashHandleCallback;

        public UserStrategy(Context context) {
            this.context = context;
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            this.crashHandleCallback = callback;
        }

        public CrashHandleCallback getCrashHandleCallback() {
            return crashHandleCallback;
        }
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        final CrashHandleCallback callback = strategy == null ? null : strategy.getCrashHandleCallback();
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Log.i("CrashReport", "crash report on for app " + appId);
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (callback != null) {
                try {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    // The returned extra bytes are dropped here, while Bugly attaches them to the
                    // crash report.
                    callback.onCrashHandleStart2GetExtraDatas(CRASHTYPE_JAVA_CRASH, e.getClass().getName(), e.getMessage(), sw.toString());
                } catch (Throwable ignored) {
                }
            }
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }
}
