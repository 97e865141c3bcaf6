/*
 * Produces MD5 digests as hex text. toMd5 hashes the bytes and hands the 16-byte digest to
 * toHexString with an empty separator, giving 32 hex digits in lower or upper case as the flag
 * picks.
 */
package com.pelverix.android.pass.restfull.core.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 校验值计算工具类
 * 
 */
public class MD5Util {
	
	/**
	 * 禁止外部实例化
	 */
	private MD5Util() {
	}

	/**
	 * 计算输入内容的MD5校验值
	 * 
	 * @param data
	 * @param isReplaceColone 是否转为大写
	 * @return MD5校验值
	 */
	public static String toMd5(byte[] data, boolean isReplaceColone) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");

			digest.reset();
			digest.update(data);
			return toHexString(digest.digest(), "", isReplaceColone);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 把字节数组转为16进制数字
	 * 
	 * @param data
	 * @param isReplaceColone
	 * @return
	 */
	public static String toHexString(byte[] data, String seperator, boolean isReplaceColone) {
		StringBuilder b = new StringBuilder();

		for (byte item : data) {
			// Masking with 0xff reads the byte as unsigned, so -1 gives "ff" rather than
			// "ffffffff". Single digits get a leading zero, so 10 gives "0a". The separator
			// follows every byte, including the last.
			String val = Integer.toHexString(item & 0xff);

			if (isReplaceColone)
				val = val.toUpperCase();

			if (val.length() == 1)
				b.append("0");

			b.append(val).append(seperator);
		}

		return b.toString();
	}
}
