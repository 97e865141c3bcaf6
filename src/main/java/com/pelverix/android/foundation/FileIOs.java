package com.pelverix.android.foundation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

/**
 * 文件读写工具
 */
public final class FileIOs {

    private FileIOs() {
    }

    /**
     * 以UTF-8读出整个文件, 失败时返回null
     */
    public static String readFile2String(File file) {
        // Returns null for a null file, a directory or a missing file, and on any read error.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The whole file is buffered in memory before decoding.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    // A failed close does not change the result.
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
