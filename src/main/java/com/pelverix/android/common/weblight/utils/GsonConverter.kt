/*
 * Implements Converter with a new Gson instance per call; failures in either direction are printed
 * and become an empty string or null.
 */
package com.pelverix.android.common.weblight.utils

import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * 使用GSON进行转换
 */
class GsonConverter<T> : Converter<T> {
    companion object {
        fun avoidNull(s: String?): String {
            return s ?: ""
        }
    }

    override fun to(o: T?): String {
        if (o == null) return ""
        try {
            return avoidNull(Gson().toJson(o))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    override fun from(s: String?, clazz: Class<out T>): T? {
        if (s == null) return null
        try {
            // Casting to Type selects Gson's fromJson(String, Type) overload.
            return Gson().fromJson<T>(s, clazz as Type)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }
}
