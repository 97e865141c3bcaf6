/*
 * Static helpers for bitmap compression and Base64 conversion, null-or-empty checks, and device
 * and app details read through a Context. Every method that takes a Context returns "", 0 or false
 * when it is null. Most also return those values when a system service or lookup comes back null
 * or missing.
 */
package com.pelverix.android.pass.restfull.core.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * 工具类
 */
public class Util {

	/**
	 * 质量压缩方法
	 * @param image
	 * @return
	 */
	public static Bitmap compress(Bitmap image) {
		// The loop checks the size in whole kilobytes by integer division. It keeps going only
		// while the JPEG is at least 33 * 1024 = 33792 bytes, so a 33000-byte result stops it.
		int r = 32;// 文件大小限制，单位：KB
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		// 循环判断如果压缩后图片是否>32kb,大于继续压缩
		while (baos.toByteArray().length / 1024 > r && options >= 0) {
			baos.reset();// 重置baos即清空baos
			// 这里压缩options%，把压缩后的数据存放到baos中
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			// 每次降低10的质量继续压缩，质量不低于0
			options -= 10;
		}

		// A new Bitmap is decoded from the last JPEG bytes, so the input image is never altered.
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	/**
	 * 计算MD5校验值
	 *
	 * @param data
	 * @param isUpperCase
	 * @return
	 */
	public static String toMd5(byte[] data, boolean isUpperCase) {
		// Delegates to MD5Util with an empty separator: 32 hex digits, upper case when the flag is
		// true.
		return MD5Util.toMd5(data, isUpperCase);
	}

	/**
	 * 判断输入字符串合法性
	 *
	 * @param data
	 * @return true => 空
	 */
	public static boolean isEmpty(String data) {
		if (null == data || data.length() <= 0)
			return true;

		return false;
	}

	/**
	 * 判断输入字符数组合法性
	 *
	 * @param data
	 * @return true => 空
	 */
	public static boolean isEmpty(byte[] data) {
		if (null == data || data.length <= 0)
			return true;

		return false;
	}


	/**
	 * 判断输入字符输入框的合法性
	 * @param editText
	 * @return
	 */
	public static boolean isEmpty(EditText editText){
		// Counts as empty when the field, its text or that text's string is null, or the string
		// has length zero. Whitespace-only text is not empty.
		if(null == editText || null == editText.getText()
				|| null == editText.getText().toString()
				|| editText.getText().toString().length() <= 0){
			return  true;
		}
		return false;
	}

	/**
	 * 判断输入字符数组合法性
	 *
	 * @param <T>
	 * @param data
	 * @return
	 */
	public static <T> boolean isEmpty(T[] data) {
		if (null == data || data.length <= 0)
			return true;

		return false;
	}

	/**
	 * 判断输入字符队列合法性
	 *
	 * @param <T>
	 * @param data
	 * @return
	 */
	public static <T> boolean isEmpty(List<T> data) {
		if (null == data || data.size() <= 0)
			return true;

		return false;
	}

	/**
	 * 获取手机型号和系统版本
	 * 
	 * @return
	 */
	public static String getSystemVersion() {
		// The model, SDK level and release string, joined by commas with no spaces.
		return Build.MODEL + "," + Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE;
	}

	/**
	 * 获取操作系统版本信息
	 * 
	 * @return
	 */
	public static String getOsVersion() {
		return Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE;
	}

	/**
	 * 获取手机型号
	 * 
	 * @return
	 */
	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * 获取 IMEI 号
	 * 
	 * @param context
	 * @return
	 */
	public static String getIMEI(Context context) {
		if (null == context)
			return "";

		// getDeviceId is called twice, once to test for null and once to return. It is not wrapped
		// in a try, so an exception from it reaches the caller.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		if (null != tm && null != tm.getDeviceId())
			return tm.getDeviceId();

		return "";
	}

	/**
	 * 获取Android id
	 * 
	 * @param context
	 * @return
	 */
	public static String getAndroidId(Context context) {
		if (null == context || null == context.getContentResolver())
			return "";

		String androidID;
		// A null setting is mapped to "" so callers never receive null.
		androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (null == androidID)
			return "";
		return androidID;
	}

	/**
	 * 获取mac地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getMacAddress(Context context) {
		if (null == context)
			return "";

		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (null == wm)
			return "";

		// Returns "" when there is no connection info or the info has no MAC address.
		WifiInfo wifiInfo = wm.getConnectionInfo();
		if (null != wifiInfo && null != wifiInfo.getMacAddress())
			return wifiInfo.getMacAddress();

		return "";
	}

	/**
	 * 获取当前程序版本名称
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppVersionName(Context context) {
		if (null == context || null == context.getPackageManager())
			return "";

		String verName = "";
		try {
			// Flags 0 ask for no extra package data. NameNotFoundException and other errors are
			// caught, leaving verName as "".
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (null != info && null != info.versionName)
				verName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return verName;
	}

	/**
	 * 获取当前程序版本号
	 * 
	 * @param context
	 * @return 返回0失败(如程序没有安装)
	 */
	public static int getAppVersionCode(Context context) {
		if (null == context || null == context.getPackageManager())
			return 0;

		// It stays 0 when the lookup fails, so 0 is the failure value the doc promises.
		int verCode = 0;

		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (null != info)
				verCode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return verCode;
	}

	/**
	 * 获取当前程序的签名哈希码
	 * 
	 * @param context
	 * @return 失败返回空字符串"", 成功返回具体对应的哈希码
	 */
	public static String getAppSignature(Context context) {
		if (null == context || null == context.getPackageManager())
			return "";

		try {
			// The result is the decimal hashCode of the first non-null Signature, not a digest of
			// the certificate bytes. Since it is an int, it may start with a minus sign. "" means
			// no package info, no signatures or a lookup failure.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);

			if (null != info && null != info.signatures) {
				for (Signature s : info.signatures)
					if (null != s)
						return String.valueOf(s.hashCode());
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * 获取当前屏幕像素大小, 如: 720 * 1280
	 *
	 * @param context
	 * @return 失败返回空字符串""
	 */
	public static String getScreen(Context context) {
		if (null == context || null == context.getResources() || null == context.getResources().getDisplayMetrics())
			return "";

		int height, width;
		height = context.getResources().getDisplayMetrics().heightPixels;
		width = context.getResources().getDisplayMetrics().widthPixels;

		// The width comes first and there are no spaces, so a 720 by 1280 display gives
		// "720*1280".
		return width + "*" + height;
	}

	/**
	 * 判断指定包名的APP是否已经安装
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		if (null == context || isEmpty(packageName))
			return false;

		PackageManager packageManager = context.getPackageManager();
		if (null == packageManager)
			return false;

		try {
			// Only whether the lookup throws matters, and the returned info is discarded.
			// NameNotFoundException means the package is not installed.
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

		return true;
	}

	/**
	 * 判断指定服务名称的进程是否已经启动了
	 * 
	 * @param context
	 * @param serviceName
	 * @return
	 */
	public static boolean isServiceRunning(Context context, String serviceName) {
		if (null == context || isEmpty(serviceName))
			return false;

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (null == activityManager)
			return false;

		// Integer.MAX_VALUE removes the count limit. On recent Android versions this list holds
		// only the caller's own services.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
		if (null == serviceList)
			return false;

		for (ActivityManager.RunningServiceInfo info : serviceList) {
			if (null == info || null == info.service)
				continue;

			// An exact match against the fully qualified class name of the running service.
			if (serviceName.equals(info.service.getClassName()))
				return true;
		}

		return false;
	}

	/**
	 * 判断屏幕是否为点亮状态
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isScreenOn(Context context) {
		if (null == context)
			return false;

		PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (null == manager)
			return false;

		return manager.isScreenOn();
	}

	/**
	 * base64转为图片
	 * 
	 * @param base64
	 * @return
	 */
	public static Bitmap string2Bitmap(String base64) {

		Bitmap bitmap = null;
		try {
			// Any exception from decoding, including one from null input, is caught. The result is
			// null whenever the bytes do not decode to an image.
			byte[] imageByte = Base64.decode(base64, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 图片转base64
	 * 
	 * @param bitmap
	 * @return
	 */
	public static String bitmap2String(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect here. Base64.DEFAULT adds line
		// breaks to the text, and string2Bitmap decodes with the same flag.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);// 参数100表示不压缩
		byte[] bytes = baos.toByteArray();
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}
}
