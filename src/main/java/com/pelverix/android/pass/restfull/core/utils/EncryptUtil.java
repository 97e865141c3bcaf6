/*
 * Reversibly scrambles a password: its UTF-8 bytes are Base64-encoded, the '=' padding is dropped
 * and the text is reversed. Null or empty input, or any thrown error, returns the input unchanged.
 */
package com.pelverix.android.pass.restfull.core.utils;

import android.text.TextUtils;
import android.util.Base64;

public class EncryptUtil {

	public static byte[] base64Encode(byte[] data) {
		return Base64.encode(data, 0);
	}

	public static String getEncrypt(String pwd) {
		String result = pwd;

		if (!TextUtils.isEmpty(pwd)) {
			try {
				byte[] encoded = base64Encode(pwd.getBytes("utf-8"));
				// With flag 0 the encoder ends its output with a line break. So "ab" becomes
				// "YWI=\n", then "YWI\n", then "\nIWY".
				String encryptPassword = (new StringBuffer((new String(encoded)).replace("=", ""))).reverse().toString();
				result = encryptPassword;
			} catch (Throwable e) {
				result = pwd;
				e.printStackTrace();
			}
		}

		return result;
	}
}
