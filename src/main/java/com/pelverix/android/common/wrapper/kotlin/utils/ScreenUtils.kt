package com.pelverix.android.common.wrapper.kotlin.utils

import android.content.Context
import android.graphics.Point
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.view.WindowManager

/**
 * 屏幕与导航栏工具
 */
object ScreenUtils {

    /**
     * 导航栏当前是否显示: 真实屏幕高度大于可用高度
     */
    @JvmStatic
    fun hasNavBar(context: Context): Boolean {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val realSize = Point()
        val size = Point()
        display.getRealSize(realSize)
        display.getSize(size)
        // Either axis counts: a navigation bar at the side in landscape reduces the width rather
        // than the height.
        return realSize.y - size.y > 0 || realSize.x - size.x > 0
    }

    /**
     * 设备是否带虚拟导航栏
     */
    @JvmStatic
    fun checkDeviceHasNavigationBar(context: Context): Boolean {
        val resources = context.resources
        val id = resources.getIdentifier("config_showNavigationBar", "bool", "android")
        // getIdentifier returns 0 when the system does not define this resource; the key checks
        // below are the fallback.
        if (id > 0) {
            return resources.getBoolean(id)
        }
        val hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey()
        val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
        // With neither a permanent menu key nor a back key, the device is taken to have an
        // on-screen bar.
        return !hasMenuKey && !hasBackKey
    }

    @JvmStatic
    fun getNavigationBarHeight(context: Context): Int {
        val resources = context.resources
        val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        // Returns the system dimension even when the bar is hidden, and 0 when it is not defined.
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }
}
