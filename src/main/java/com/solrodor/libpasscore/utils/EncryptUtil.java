/*
 * Passes a string's UTF-8 bytes to the native base64Encode and returns the result as text.
 */
package com.solrodor.libpasscore.utils;

import android.text.TextUtils;

public class EncryptUtil {

    static {
        System.loadLibrary("SFPassEncrypt");
    }

    /**
     * Null or empty input, or any error during encoding, returns the input unchanged.
     */
    public static String encryptPassword(String content) {
        if (!TextUtils.isEmpty(content)) {
            try {
                String result = new String(base64Encode(content.getBytes("utf-8")));
                return result;
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
        return content;
    }

    public static native byte[] base64Encode(byte[] content);

}
