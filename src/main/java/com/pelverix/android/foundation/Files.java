package com.pelverix.android.foundation;

import java.io.File;

/**
 * 文件工具
 */
public final class Files {

    private Files() {
    }

    /**
     * 删除目录下的所有内容, 保留目录本身
     */
    public static boolean deleteAllInDir(File dir) {
        // A null or missing directory counts as success; a plain file fails.
        if (dir == null || !dir.exists()) {
            return true;
        }
        if (!dir.isDirectory()) {
            return false;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return true;
        }
        boolean result = true;
        for (File file : files) {
            if (file.isDirectory()) {
                // A subdirectory is emptied first because delete fails on a non-empty directory.
                // &= continues after a failure, so every entry is tried.
                result &= deleteAllInDir(file) && file.delete();
            } else {
                result &= file.delete();
            }
        }
        return result;
    }

    public static boolean deleteAllInDir(String dirPath) {
        // A null path returns false.
        return dirPath != null && deleteAllInDir(new File(dirPath));
    }
}
