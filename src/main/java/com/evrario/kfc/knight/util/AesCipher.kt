/*
 * Encrypts and decrypts strings with AES, using a caller-supplied string as the raw key. encrypt
 * turns UTF-8 text into cipher bytes through encryptBytes and returns them as Base64. decrypt
 * reverses these steps through decryptBytes. Both public methods return empty input unchanged. If
 * any step throws, they print the stack trace and return null.
 */
package com.evrario.kfc.knight.util

import android.text.TextUtils
import android.util.Base64
import java.nio.charset.Charset
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * <AES加密工具类>

 */

class AesCipher {

    companion object {

        /**
         * AES是加密方式 ECB是工作模式 PKCS5Padding是填充模式
         */
        private var transformation = "AES/ECB/PKCS5Padding"
        /**
         * AES 是加密方式
         */
        private var algorithm = "AES"

        /**
         * 加密
         *
         * @param key
         * 密钥
         * @param cleartext
         * 明文
         * @return 密文
         */
        fun encrypt(key: String, cleartext: String): String? {
            // Empty text is returned as it is, so decrypt(key, encrypt(key, "")) gives "" back.
            if(TextUtils.isEmpty(cleartext)) return cleartext
            try {
                // Holds the UTF-8 bytes of cleartext, not key material.
                val rawKey = cleartext.toByteArray(Charsets.UTF_8)
                // Base64.DEFAULT adds line breaks to the output. decrypt decodes with the same
                // flag, which accepts them.
                return Base64.encodeToString(encryptBytes(key, rawKey), Base64.DEFAULT)
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }

        /**
         * 加密
         *
         * @param seed
         * 加密种子
         * @param rawKey
         * 明文字节流
         * @return 密文字节流
         * @throws Exception
         */
        @Throws(Exception::class)
        private fun encryptBytes(seed: String, rawKey: ByteArray): ByteArray {
            // The key is seed's UTF-8 bytes used directly, so it must encode to 16, 24 or 32
            // bytes. For example, 16 ASCII characters give AES-128. Any other length makes init
            // throw, which the public methods turn into null.
            val skeySpec = SecretKeySpec(seed.toByteArray(charset("utf-8")), algorithm)
            val cipher = Cipher.getInstance(transformation)
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, SecureRandom())
            // PKCS5 padding fills up to the next 16-byte block. A 5-byte input gives 16 bytes, and
            // a 16-byte input gives 32.
            return cipher.doFinal(rawKey)
        }

        /**
         * 解密
         *
         * @param key
         * 密钥
         * @param encrypted
         * 密文
         * @return 明文
         */
        fun decrypt(key: String, encrypted: String): String? {
            if(TextUtils.isEmpty(encrypted)) return encrypted
            try {
                // Input that is not valid Base64 throws here and is turned into null below.
                val rawK = Base64.decode(encrypted, Base64.DEFAULT)
                val result = decryptBytes(key, rawK)
                return String(result, Charset.forName("utf-8"))
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }

        /**
         * 解密
         *
         * @param seed
         * 加密种子
         * @param rawKey
         * 密文字节流
         * @return 明文字节流
         * @throws Exception
         */
        @Throws(Exception::class)
        private fun decryptBytes(seed: String, rawKey: ByteArray): ByteArray {
            val skeySpec = SecretKeySpec(seed.toByteArray(charset("utf-8")), algorithm)
            val cipher = Cipher.getInstance(transformation)
            // A new Cipher is built on each call, so no cipher state is shared between calls.
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, SecureRandom())
            // doFinal strips the padding. Input whose length is not a multiple of 16 throws, and
            // so does a padding check that fails.
            return cipher.doFinal(rawKey)
        }
    }
}
