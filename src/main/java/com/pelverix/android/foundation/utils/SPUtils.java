package com.pelverix.android.foundation.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelverix.android.foundation.Foundations;

import java.util.HashMap;
import java.util.Map;

/**
 * SharedPreferences工具, 每个名字一个实例
 */
public final class SPUtils {

    private static final Map<String, SPUtils> SP_UTILS_MAP = new HashMap<>();

    private final SharedPreferences sp;

    private SPUtils(String spName) {
        sp = Foundations.getApp().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance(String spName) {
        synchronized (SP_UTILS_MAP) {
            SPUtils spUtils = SP_UTILS_MAP.get(spName);
            if (spUtils == null) {
                spUtils = new SPUtils(spName);
                SP_UTILS_MAP.put(spName, spUtils);
            }
            return spUtils;
        }
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public Map<String, ?> getAll() {
        return sp.getAll();
    }
}
