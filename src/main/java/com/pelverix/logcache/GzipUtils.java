/*
 * Gzip-compresses a string's bytes in the given encoding, returning null for null or blank input
 * and on any failure.
 */
package com.pelverix.logcache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

public class GzipUtils {

    public static byte[] compress(String str, String encoding) {
        try {
            if (str == null || str.trim().length() == 0) {
                return null;
            }
            byte[] compressBytes;
            ByteArrayOutputStream bos = null;
            try {
                bos = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(bos);
                // An unknown encoding name throws UnsupportedEncodingException, an IOException, so
                // it also ends in a null return.
                IOUtils.write(str.getBytes(encoding),gzip);
                // Closing the gzip stream before toByteArray finishes the compressed data and
                // writes the gzip trailer; reading the buffer earlier would give a truncated
                // stream.
                gzip.close();
                compressBytes = bos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                IOUtils.closeQuietly(bos);
            }
            return compressBytes;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return null;
        }
    }
}
