package com.pelverix.android.common.wrapper.kotlin.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences的简单封装, put*同步写入, put*Async异步写入
 */
class SharedPreferencesUtils(context: Context, name: String) {

    private val sp: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getString(key: String, defValue: String? = null): String? = sp.getString(key, defValue)

    /**
     * commit writes synchronously and returns whether the write succeeded.
     */
    fun putString(key: String, value: String?): Boolean = sp.edit().putString(key, value).commit()

    fun putStringAsync(key: String, value: String?): Boolean {
        sp.edit().putString(key, value).apply()
        // apply reports no result, so this returns true even if the later disk write fails.
        return true
    }

    fun getLong(key: String, defValue: Long): Long = sp.getLong(key, defValue)

    fun putLong(key: String, value: Long): Boolean = sp.edit().putLong(key, value).commit()

    fun getBoolean(key: String, defValue: Boolean): Boolean = sp.getBoolean(key, defValue)

    fun putBoolean(key: String, value: Boolean): Boolean = sp.edit().putBoolean(key, value).commit()
}
