package com.pelverix.android.foundation;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具
 */
public final class Encryption {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private Encryption() {
    }

    /**
     * SHA1后转为大写十六进制字符串, data为null时返回空串
     */
    public static String encryptSHA1ToString(String data) {
        // Empty input also returns the empty string, not the digest of nothing.
        if (data == null || data.length() == 0) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = digest.digest(data.getBytes(Charset.forName("UTF-8")));
            char[] chars = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                // >>> on a negative byte sign-extends, so the mask keeps only the high nibble:
                // byte 0xAB gives 'A' then 'B'. The 20 digest bytes give 40 characters.
                chars[i * 2] = HEX_DIGITS[(bytes[i] >>> 4) & 0x0f];
                chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
            }
            return new String(chars);
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
