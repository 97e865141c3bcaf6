package com.pelverix.android.foundation;

import android.app.Application;

/**
 * 基础库入口, 保存Application供其他工具类使用
 */
public final class Foundations {

    private static Application sApp;

    private Foundations() {
    }

    /**
     * Must run before any getApp call; a later call replaces the stored app.
     */
    public static void install(Application app) {
        sApp = app;
    }

    public static Application getApp() {
        if (sApp == null) {
            throw new IllegalStateException("Foundations.install(app) has not been called");
        }
        return sApp;
    }
}
