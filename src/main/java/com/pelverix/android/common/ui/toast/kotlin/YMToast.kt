/*
 * Singleton that turns a toast type and text into a ToastWrapper built on the stored Application,
 * then shows it. init must run first, because showToast and both overlay methods call checkInit,
 * which throws while no Application is stored. The named helpers differ only in which ToastType
 * object they pass, and each toast gets a new wrapper. The object also reports the system overlay
 * permission and opens its settings screen on API 26 and above.
 */
package com.pelverix.android.common.ui.toast.kotlin

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.annotation.DrawableRes

/**
 * Toast的工具类，调用前记得先调用init()
 */
object YMToast {
    private var mApplication: Application? = null
    /**
     * Default-argument expressions read this at call time, so a duration given to init applies to
     * all later calls that omit one.
     */
    var duration = 3000

    /**
     * 初始化Toast，在application创建时就调用
     *
     * @param application
     */
    fun init(application: Application, duration: Int = 3000) {
        mApplication = application
        this.duration = duration
    }


    /**
     * 显示Toast
     */
    fun showToast(type: ToastType, content: String, duration: Int = this.duration) {
        checkInit()
        // checkInit runs before this test, so an uninitialized call throws even for empty text;
        // initialized calls with empty text show nothing.
        if (content.isEmpty()) {
            return
        }
        ToastWrapper(mApplication!!, type.getIconResId(), content).show(duration)
    }

    /**
     * 显示一个不带图标的Toast
     */
    fun normal(content: String, duration: Int = this.duration) {
        showToast(ToastTypeNormal(), content, duration)
    }

    /**
     * 显示一个带有成功图标的Toast
     */
    fun success(content: String, duration: Int = this.duration) {
        showToast(ToastTypeSuccess(), content, duration)
    }

    /**
     * 显示一个带有失败图标的Toast
     */
    fun failed(content: String, duration: Int = this.duration) {
        showToast(ToastTypeFailed(), content, duration)
    }

    /**
     * 显示一个带有警告图标的Toast
     */
    fun warning(content: String, duration: Int = this.duration) {
        showToast(ToastTypeWarning(), content, duration)
    }

    /**
     * 显示一个带有自定义图标的Toast
     *
     * @param iconRes
     */
    fun custom(@DrawableRes iconRes: Int, content: String, duration: Int = this.duration) {
        showToast(ToastTypeCustom(iconRes), content, duration)
    }

    /**
     * 检查是否初始化
     */
    private fun checkInit() {
        if (mApplication == null) {
            throw Exception("YMToast is not inited!!!")
        }
    }

    /**
     * 判断是否有系统级悬浮窗权限
     *
     * @return
     */
    fun hasOverlayPermission(): Boolean {
        checkInit()
        // Below API 26 (O) the permission counts as granted; only from O on is canDrawOverlays
        // consulted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !Settings.canDrawOverlays(mApplication!!.applicationContext)) {
            return false
        }
        return true
    }

    /**
     * 跳转到开启悬浮窗权限的系统界面
     */
    fun toOverlayPermissionSettings() {
        checkInit()
        // On versions below O this does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
            intent.data = Uri.parse("package:" + mApplication!!.packageName)
            // NEW_TASK is required because the activity is started from the application context,
            // not from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            mApplication!!.startActivity(intent)
        }
    }
}
