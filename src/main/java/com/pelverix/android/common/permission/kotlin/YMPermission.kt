package com.pelverix.android.common.permission.kotlin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat

/**
 * 运行时权限申请: 结果通过一个不可见的Fragment接收
 */
object YMPermission {

    private const val FRAGMENT_TAG = "YMPermissionFragment"
    private const val REQUEST_CODE = 0x59

    /**
     * 申请权限, callback的参数表示是否全部授予
     */
    @JvmStatic
    fun request(activity: Activity, permissions: List<String>, callback: (Boolean) -> Unit) {
        // Only permissions not yet granted are requested. If none are left, which includes an
        // empty list, the callback gets true at once, on this thread.
        val denied = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (denied.isEmpty()) {
            callback(true)
            return
        }
        // Without a FragmentActivity there is no support fragment manager to host the request, so
        // the result is false.
        if (activity !is FragmentActivity) {
            callback(false)
            return
        }
        val fragment = PermissionFragment()
        fragment.callback = callback
        fragment.permissions = denied.toTypedArray()
        // There is no lookup by tag: each call adds its own fragment, whose onCreate makes the
        // request.
        activity.supportFragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss()
    }

    /**
     * 打开本应用的系统设置页
     */
    @JvmStatic
    fun toSelfSetting(context: Context?) {
        context ?: return
        // NEW_TASK is needed when context is not an activity.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    class PermissionFragment : Fragment() {
        var callback: ((Boolean) -> Unit)? = null
        var permissions: Array<String> = arrayOf()

        override fun onCreate(savedInstanceState: android.os.Bundle?) {
            super.onCreate(savedInstanceState)
            if (callback == null) {
                // 重建后没有回调, 直接移除
                fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
                return
            }
            requestPermissions(permissions, REQUEST_CODE)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            if (requestCode == REQUEST_CODE) {
                // An empty result counts as denied. The callback is cleared and the fragment
                // removed, so the callback fires once.
                callback?.invoke(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
                callback = null
                fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
            }
        }
    }
}
