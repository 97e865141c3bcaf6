package com.pelverix.android.pass.restfull.core.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于网络JSON请求的工具函数类
 */
public final class JSONUtil {

	/**
	 * 禁止外部实例化
	 */
	private JSONUtil() {
		
	}
	
	/**
	 * 解析网络返回的JSON值
	 * 
	 * @param input
	 * @param key
	 * @return null 返回空字符串
	 * @see JSONObject#opt(String)
	 */
	public static String extractValue(String input, String key) {
		
		if (null != input && null != key){
			try {
				// A key that is present with a JSON null returns the string "null". An absent key,
				// bad JSON or a null argument returns "".
				Object obj = new JSONObject(input).opt(key);
				if (null != obj) 
					return obj.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return "";
	}
}
