package com.pelverix.android.foundation;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 权限工具
 */
public final class Permissions {

    private Permissions() {
    }

    public static boolean isGranted(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(Foundations.getApp(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
