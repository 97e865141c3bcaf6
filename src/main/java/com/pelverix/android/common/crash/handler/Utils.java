/*
 * Reflection helpers that detect one OS brand and read its platform version; every failed lookup
 * falls back quietly instead of throwing.
 */
package com.pelverix.android.common.crash.handler;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class Utils {

    /**
     * 判断是否是鸿蒙系统
     *
     * @return 是否是鸿蒙系统
     */
    public static boolean isHarmonyOs() {

        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Method getOsBrand = buildExClass.getMethod("getOsBrand");
            // The receiver passed to invoke is ignored for a static method; a null brand throws
            // into the catch and yields false.
            return "Harmony".equalsIgnoreCase(getOsBrand.invoke(buildExClass).toString());
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 获取鸿蒙系统的版本号
     *
     * @return 返回鸿蒙系统的版本号
     */
    public static String getHarmonyVersion() {

        return getProp("hw_sc.build.platform.version", "");
    }

    private static String getProp(String property, String defaultValue) {
        try {
            // SystemProperties is hidden API, so it is reached only through reflection.
            Class<?> sysProp = Class.forName("android.os.SystemProperties");
            Method getString = sysProp.getDeclaredMethod("get", String.class);
            String version = (String) getString.invoke(sysProp, property);
            // A null or empty property counts as absent, so callers receive defaultValue.
            if (TextUtils.isEmpty(version)) {
                return defaultValue;
            }
            return version;
        } catch (Throwable e) {
            e.printStackTrace();
            return defaultValue;
        }
    }
}
