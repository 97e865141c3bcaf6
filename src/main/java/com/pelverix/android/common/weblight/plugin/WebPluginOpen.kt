/*
 * Turns a plugin page reference into a local file URL and starts forced plugin package downloads.
 * The single-URL overload reads pluginId and pageName from the query string and hands them, with
 * the whole raw query, to the explicit overload. That overload looks up the plugin's config model,
 * finds the page entry, and joins the plugin directory with the page's relative file path.
 * openPluginWithForceUpdate reads downloadUrl and passes it, with pluginId and the listener, to
 * WebPluginUtils.downloadPKG.
 */
package com.pelverix.android.common.weblight.plugin

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import com.pelverix.android.common.weblight.utils.WebPluginUtils
import java.io.File

object WebPluginOpen {
    interface OnPluginForceUpdateListener {
        fun onUpdateSuccess()
        fun onUpdateFailure()
    }

    //从原始URL中解析pluginId和pageName，获取插件页面的本地URL
    fun getPluginOpenUrl(context: Context, originUrl: String): String? {
        try {
            val uri = Uri.parse(originUrl)
            val pluginId = uri.getQueryParameter("pluginId") ?: return null
            val pageName = uri.getQueryParameter("pageName")
            return if (pageName != null) {
                getPluginOpenUrl(context, pluginId, pageName, uri.query)
            } else null

        } catch (ignore: Exception) {
        }

        return null
    }

    fun getPluginOpenUrl(context: Context, pluginId: String, pageName: String, pageInfo: String? = null): String? {
        Log.e("time:getPluginOpenUrl", "" + System.currentTimeMillis() / 1000)
        val pluginDirPath = WebPluginUtils.getPluginDir(context, pluginId)
        //从下载的目录根据pageName获取url地址
        val configModel = WebPluginUtils.getConfigModel(context, pluginId)
        if (configModel != null) {
            //获取当前插件的pageUrl地址
            val pageFile = WebPluginUtils.getPageFile(pageName, configModel)
            if (pageFile != null) {
                Log.e("time:getPluginOpenUrl", "${System.currentTimeMillis() / 1000}url:${pageFile.file}")
                val relativePath = if (pageFile.file.isNullOrEmpty()) "" else pageFile.file
                if (!relativePath.isNullOrEmpty()) {
                    return ("file://" + pluginDirPath + File.separator + relativePath
                            + (if (pageInfo.isNullOrEmpty()) "" else "?$pageInfo"))
                }
            }
            // Reached when the page is not in the config or its file path is empty.
            return null
        } else
            return null
    }


    /**
     * 强制升级
     */
    fun openPluginWithForceUpdate(context: Context, originalUrl: String, listener: OnPluginForceUpdateListener): Boolean {
        val uri = Uri.parse(originalUrl)
        val pluginId = uri.getQueryParameter("pluginId")
        val downloadUrl = uri.getQueryParameter("downloadUrl")
        // True only means a download was started, not that it succeeded; pluginId may still be
        // null here.
        if (!TextUtils.isEmpty(downloadUrl)) {
            WebPluginUtils.downloadPKG(context, downloadUrl!!, pluginId, listener)
            return true
        }

        return false
    }

}
