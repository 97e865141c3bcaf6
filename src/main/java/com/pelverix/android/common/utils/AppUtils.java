package com.pelverix.android.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用信息工具
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * 是否安装了包名为packageName的应用
     */
    public static boolean isInstallApp(Context context, String packageName) {
        // Null or empty input returns false without querying the package manager.
        if (context == null || packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            // An unknown package throws NameNotFoundException, which is read as not installed.
            return context.getPackageManager().getApplicationInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
