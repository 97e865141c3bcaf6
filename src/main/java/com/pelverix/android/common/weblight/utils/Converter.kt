/*
 * Declares a two-way mapping between values of T and strings.
 */
package com.pelverix.android.common.weblight.utils

interface Converter<T> {
    fun to(o: T?): String
    fun from(s: String?, clazz: Class<out T>): T?
}
