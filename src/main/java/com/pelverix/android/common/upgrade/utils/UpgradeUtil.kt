/*
 * Context helpers for the upgrade code: dp/px conversion, the app label, application meta-data
 * lookup, and several checks of whether this app is in the foreground. isAppForeGround chooses a
 * check by SDK level. Above 20 it looks for a foreground process whose package list contains this
 * package. At 20 and below it matches the process name against the package name instead.
 * isRunningForeground works differently, comparing the package of the top activity in the most
 * recent task, taken from AppUpgrader.application.
 */
package com.pelverix.android.common.upgrade.utils

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import android.util.Log

import com.pelverix.android.common.upgrade.AppUpgrader

/**
 * 像素转换
 * density：屏幕密度（每个逻辑密度的象素点数)=设备屏幕的高度（像素值）/ 设备屏幕高度（dp值）
 * 所以，当dp转化为px时，px = dp * density；当px转化为dp时，dp = px / density, (ppi/160 ...... 1大约等于这个density）
 */
fun Context.dp2px(dpValue: Float): Int {
    val scale = resources.displayMetrics.density
    // Adding 0.5 before toInt rounds to nearest: 10dp at density 2.75 gives 27.5 + 0.5 = 28.
    return (dpValue * scale + 0.5f).toInt()
}

/**
 * Both functions would otherwise compile to the same static dp2px(Context, float) signature, so
 * the JVM name must differ.
 */
@JvmName("dp2pxIn")
fun dp2px(context: Context, dpValue: Float): Int = context.dp2px(dpValue)

fun Context.px2dp(pxValue: Float): Int {
    val scale = resources.displayMetrics.density
    // For example, 45px at density 3 gives 15 + 0.5, which truncates to 15.
    return (pxValue / scale + 0.5f).toInt()
}

/**
 * 获取应用名称
 */
fun Context.getProjectName(): String {
    val pm = packageManager
    return applicationInfo.loadLabel(pm).toString()
}

/**
 * 获取当前进程包名
 *
 * @param context
 */
fun getPackageName(context: Context): String {
    return context.packageName
}

/**
 * 获取Application MetaData
 *
 * @param context
 * @param metaKey
 * @return
 */
@Throws(PackageManager.NameNotFoundException::class)
fun getApplicationMetaData(
    context: Context,
    metaKey: String
): String? {
    val pm = context.packageManager
    // Throws NameNotFoundException as declared, and returns null when the app has no meta-data or
    // the key holds no string.
    val applicationInfo = pm.getApplicationInfo(
        getPackageName(context),
        PackageManager.GET_META_DATA
    )
    return applicationInfo.metaData?.getString(metaKey)
}

/**
 * 应用是否在前台
 */
fun Context.isAppForeGround(): Boolean {
    return if (Build.VERSION.SDK_INT > 20) isAppInForeground21Plus() else isAppInForeground20Minus()
}

fun Context.isAppInForeground21Plus(): Boolean {
    val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    var isBackground: Boolean
    if (android.os.Build.VERSION.SDK_INT > 20) {
        isBackground = true
        // A null process list counts as empty, so the app is reported as background.
        for (process in activityManager.runningAppProcesses.orEmpty()) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (activeProcess in process.pkgList) {
                    if (activeProcess == packageName) {
                        // The loop does not stop at a match, but the result only depends on
                        // whether any match was found.
                        isBackground = false
                    }
                }
            }
        }
    } else {
        val taskList = activityManager.getRunningTasks(1)
        val componentInfo = taskList[0].topActivity
        isBackground = !(componentInfo != null && componentInfo.packageName == packageName)
    }
    return !isBackground
}

/**
 * 5.0以下适配
 */
fun Context.isAppInForeground20Minus(): Boolean {
    return isAppForeground(this)
}

private fun isAppForeground(context: Context): Boolean {
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val runningAppProcessInfoList = activityManager.runningAppProcesses
    if (runningAppProcessInfoList == null) {
        Log.d("ContentValues", "runningAppProcessInfoList is null!")
        // A null process list from the system is treated as not in the foreground.
        return false
    } else
        for (appProcessInfo in runningAppProcessInfoList) {
            if (appProcessInfo.processName == context.packageName
                && appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            ) {
                return true
            }
        }
    return false
}

fun isRunningForeground(): Boolean {

    val packageName = AppUpgrader.application?.packageName ?: false
    val activityManager = (AppUpgrader.application?.getSystemService(Context.ACTIVITY_SERVICE)) as ActivityManager

    try {
        val componentInfo = activityManager.getRunningTasks(1) [0].topActivity
        val currentPackageName = componentInfo?.packageName
        return !TextUtils.isEmpty(currentPackageName) && currentPackageName == packageName
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return false
}
