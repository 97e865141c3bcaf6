package com.pelverix.android.common.image.upload

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View

/**
 * 状态栏工具：高度与图标颜色模式
 */
object StatusBarHelper {

    fun getStatusbarHeight(context: Context): Int {
        val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) context.resources.getDimensionPixelSize(resId) else 0
    }

    /**
     * 浅色状态栏：深色图标
     */
    fun setStatusBarLightMode(activity: Activity?) {
        setLightStatusBar(activity, true)
    }

    /**
     * 深色状态栏：浅色图标
     */
    fun setStatusBarDarkMode(activity: Activity?) {
        setLightStatusBar(activity, false)
    }

    private fun setLightStatusBar(activity: Activity?, light: Boolean) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }
        val decorView = activity.window.decorView
        val flags = decorView.systemUiVisibility
        decorView.systemUiVisibility = if (light) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}
