package com.pelverix.android.common.ui.toast.kotlin

import android.support.annotation.DrawableRes

/**
 * Toast的类型，决定Toast前面的图标，0为没有图标
 */
abstract class ToastType {
    /**
     * 0 means no icon is shown.
     */
    @DrawableRes
    abstract fun getIconResId(): Int
}

/**
 * 不带图标
 */
class ToastTypeNormal : ToastType() {
    override fun getIconResId(): Int = 0
}

/**
 * 成功图标
 */
class ToastTypeSuccess : ToastType() {
    override fun getIconResId(): Int = R.drawable.lib_ui_toast_icon_success
}

/**
 * 失败图标
 */
class ToastTypeFailed : ToastType() {
    override fun getIconResId(): Int = R.drawable.lib_ui_toast_icon_failed
}

/**
 * 警告图标
 */
class ToastTypeWarning : ToastType() {
    override fun getIconResId(): Int = R.drawable.lib_ui_toast_icon_warning
}

/**
 * 自定义图标
 */
class ToastTypeCustom(@DrawableRes private val iconRes: Int) : ToastType() {
    /**
     * The caller must pass a drawable resource, or 0 for no icon.
     */
    override fun getIconResId(): Int = iconRes
}
