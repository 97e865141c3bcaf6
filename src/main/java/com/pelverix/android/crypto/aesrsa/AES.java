package com.pelverix.android.crypto.aesrsa;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with Base64 (NO_WRAP) text. Key and IV strings are taken as UTF-8 bytes,
 * zero-padded or cut to 16 bytes (AES-128).
 */
public final class AES {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int BLOCK = 16;

    private AES() {
    }

    public static String encryptCBC(String content, String key, String iv) throws Exception {
        return encryptCBC2(content.getBytes(StandardCharsets.UTF_8), key, iv);
    }

    public static String encryptCBC2(byte[] content, String key, String iv) throws Exception {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(content), Base64.NO_WRAP);
    }

    public static String decryptCBC(String content, String key, String iv) throws Exception {
        // The input must be NO_WRAP Base64 of ciphertext made with the same key and IV; a mismatch
        // usually surfaces as a padding exception.
        byte[] plain = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(content, Base64.NO_WRAP));
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(bytes16(key), "AES"), new IvParameterSpec(bytes16(iv)));
        return cipher;
    }

    private static byte[] bytes16(String s) {
        // Cut or zero-padded to 16 bytes: a 20-byte UTF-8 string keeps its first 16 bytes, which
        // can split a multi-byte character.
        return Arrays.copyOf(s.getBytes(StandardCharsets.UTF_8), BLOCK);
    }
}
