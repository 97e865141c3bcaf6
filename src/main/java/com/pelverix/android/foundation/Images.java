package com.pelverix.android.foundation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片工具
 */
public final class Images {

    private Images() {
    }

    public static Bitmap getBitmap(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return null;
        }
        return BitmapFactory.decodeFile(filePath);
    }

    public static Bitmap bytes2Bitmap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap scale(Bitmap src, int newWidth, int newHeight) {
        // The public overload never recycles the source.
        return scale(src, newWidth, newHeight, false);
    }

    private static Bitmap scale(Bitmap src, int newWidth, int newHeight, boolean recycle) {
        // A null or zero-sized source gives null.
        if (src == null || src.getWidth() == 0 || src.getHeight() == 0) {
            return null;
        }
        Bitmap ret = Bitmap.createScaledBitmap(src, newWidth, newHeight, true);
        // createScaledBitmap can return the source itself when the size is unchanged; recycling it
        // then would also recycle the result.
        if (recycle && !src.isRecycled() && ret != src) {
            src.recycle();
        }
        return ret;
    }

    /**
     * 按尺寸压缩
     */
    public static Bitmap compressByScale(Bitmap src, int newWidth, int newHeight, boolean recycle) {
        return scale(src, newWidth, newHeight, recycle);
    }

    /**
     * 按质量压缩到maxByteSize以内, 最低质量仍超出时返回最低质量的结果
     */
    public static byte[] compressByQuality(Bitmap src, long maxByteSize) {
        if (src == null || maxByteSize <= 0) {
            return new byte[0];
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        src.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Maximum quality already fits, so it is returned as is.
        if (baos.size() <= maxByteSize) {
            return baos.toByteArray();
        }
        baos.reset();
        src.compress(Bitmap.CompressFormat.JPEG, 0, baos);
        // Even quality 0 does not fit under the limit, so the quality-0 bytes are returned.
        if (baos.size() >= maxByteSize) {
            return baos.toByteArray();
        }
        // 二分查找满足大小的最高质量
        int start = 0;
        int end = 100;
        int mid = 0;
        // Narrows the quality range [start, end] by output size; an exact size match stops early
        // and keeps that output. The first step tries 50, then moves to 0..49 or 51..100.
        while (start < end) {
            mid = (start + end) / 2;
            baos.reset();
            src.compress(Bitmap.CompressFormat.JPEG, mid, baos);
            int len = baos.size();
            if (len == maxByteSize) {
                break;
            } else if (len > maxByteSize) {
                end = mid - 1;
            } else {
                start = mid + 1;
            }
        }
        // When the last step lowered end, the buffer holds an output that was too large, so it is
        // recompressed at start.
        if (end == mid - 1) {
            baos.reset();
            src.compress(Bitmap.CompressFormat.JPEG, start, baos);
        }
        return baos.toByteArray();
    }

    /**
     * 保存图片到文件
     */
    public static boolean save(Bitmap src, String filePath, Bitmap.CompressFormat format, int quality) {
        if (src == null || src.isRecycled() || filePath == null) {
            return false;
        }
        File file = new File(filePath);
        File parent = file.getParentFile();
        // Creates missing parent directories and returns false when that is not possible.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // Returns whether compress succeeded; a file that cannot be opened gives false.
            return src.compress(format, quality, os);
        } catch (IOException e) {
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
