package com.pelverix.android.common.wrapper.kotlin.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * 状态栏工具
 */
object StatusBarHelper {

    @JvmStatic
    fun getStatusbarHeight(context: Context): Int {
        val resources = context.resources
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        // Returns 0 when the system does not define the dimension.
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    /**
     * 状态栏透明, 内容延伸到状态栏下
     */
    @JvmStatic
    fun translucent(activity: Activity) {
        val window = activity.window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag would override statusBarColor, and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for that color to apply.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // ORs into the existing flags so other UI flags on the decor view are kept.
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.statusBarColor = Color.TRANSPARENT
        } else {
            // Before Lollipop only the translucent flag is available.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * 浅色状态栏: 深色文字图标
     */
    @JvmStatic
    fun setStatusBarLightMode(activity: Activity?) {
        val decorView = activity?.window?.decorView ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    /**
     * 深色状态栏: 浅色文字图标
     */
    @JvmStatic
    fun setStatusBarDarkMode(activity: Activity?) {
        val decorView = activity?.window?.decorView ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Clears only the light-status-bar bit. Before M, both the light and dark modes do
            // nothing.
            decorView.systemUiVisibility = decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}
