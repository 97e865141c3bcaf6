package com.pelverix.android.foundation;

import java.io.File;

/**
 * 应用数据目录
 */
public final class Paths {

    private Paths() {
    }

    /**
     * /data/data/包名
     */
    public static String getInternalAppDataPath() {
        return Foundations.getApp().getApplicationInfo().dataDir;
    }

    /**
     * /sdcard/Android/data/包名, 没有外部存储时返回内部目录
     */
    public static String getExternalAppDataPath() {
        File filesDir = Foundations.getApp().getExternalFilesDir(null);
        if (filesDir == null || filesDir.getParentFile() == null) {
            return getInternalAppDataPath();
        }
        return filesDir.getParentFile().getAbsolutePath();
    }
}
