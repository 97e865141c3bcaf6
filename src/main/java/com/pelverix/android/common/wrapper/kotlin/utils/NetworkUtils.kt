package com.pelverix.android.common.wrapper.kotlin.utils

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.provider.Settings

/**
 * 网络状态工具
 */
object NetworkUtils {

    @JvmStatic
    fun isConnected(context: Context?): Boolean {
        // A null context, or a service that is not a ConnectivityManager, yields false.
        val manager = context?.applicationContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                ?: return false
        val info = manager.activeNetworkInfo
        return info != null && info.isConnected
    }

    /**
     * 打开系统的网络设置页
     */
    @JvmStatic
    fun openNetwork(context: Context) {
        val intent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
        // NEW_TASK lets callers pass a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
