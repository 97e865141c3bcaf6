/*
 * Exposes these top-level members to Java as static members of YMDialogKt.
 */
@file:JvmName("YMDialogKt")

package com.pelverix.android.common.ui.ext

import android.content.Context

const val TAG = "YMDialog"

fun dp2px(context: Context,f: Float): Int{
    //1.获取像素密度
    val density = context.resources.displayMetrics.density
    //2.加上0.5f,四舍五入
    return (f * density + 0.5f).toInt()
}
