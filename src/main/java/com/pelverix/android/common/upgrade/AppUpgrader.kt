/*
 * Checks a server for a newer app version, reports the result to the caller, and hands any upgrade
 * to UIProxy to show a dialog. It also builds install and rollback intents and starts APK
 * downloads. init must run first, because it sets the Application, platform and current version
 * that the other methods read, clears the APK cache and configures UIProxy. checkUpgrade posts
 * device data as JSON, reads the errno and data fields, calls completion, and only then shows a
 * dialog. ApkFileProxy supplies the file names and paths that getInstallIntent and doDownloadApk
 * use.
 */
package com.pelverix.android.common.upgrade

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.annotation.ColorRes
import android.support.v4.content.FileProvider
import android.text.TextUtils
import android.util.Log
import com.pelverix.android.common.http.ContentType
import com.pelverix.android.common.http.HttpEngine
import com.pelverix.android.common.upgrade.file.ApkFileProxy
import com.pelverix.android.common.upgrade.foregroundservice.DownloadApkService
import com.pelverix.android.common.upgrade.network.model.Upgrade
import com.pelverix.android.common.upgrade.ui.UIProxy
import java.io.IOException
import java.nio.charset.Charset
import java.util.HashMap
import java.util.UUID
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject

object AppUpgrader {
    private const val TAG = "AppUpgrader"
    /**
     * 10 * 60 * 1000 = 600,000 ms, which is 10 minutes.
     */
    private const val CACHE_VALID_TIME_DEFAULT = 10 * 60 * 1000L // 数据缓存的有效时间
    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms, which is 2 hours.
     */
    private const val ALTER_INTERVAL_DEFAULT = 2 * 60 * 60 * 1000L // 弹窗提醒间隔
    private const val SP_NAME = "com_pelverix_android_common_upgrade"
    private const val SP_KEY_GRAY_SCALE = "grayScale"

    /**
     * These codes are compared with data.operation in checkUpgrade. Any value other than 0 or 2
     * counts as a needed download that is not forced.
     */
    private const val OPERATION_NONE = 0   // 无需操作，已经是最新版本
    private const val OPERATION_OPTIONAL = 1   // 有版本升级，但是不用强制升级
    private const val OPERATION_FORCE = 2   // 有版本升级，用户必须升级后才能使用

    private var inited = false

    // UI 颜色配置参数
    data class UIOptions(
        @ColorRes val themeColorRes: Int, // 主色调
        @ColorRes val themeTextColorRes: Int, // 主色调字体色
        @ColorRes val tipBackgroundColorRes: Int = themeColorRes, // 下载进度独立通知按钮以及进度条背景色
        @ColorRes val tipTextColorRes: Int = themeTextColorRes // 下载进度独立通知按钮字体色
    )

    /**
     * This is lateinit, so checkUpgrade, rollback and getInstallIntent throw
     * UninitializedPropertyAccessException if init has not run first.
     */
    lateinit internal var application: Application
    internal var platform: String = ""  //请求平台
    private var curVersion: String = "0.0.0"    // 当前版本
    private var cuid: String = ""   // 渠道id

    /**
     * 初始化
     * @param apl Application
     * @param platform 请求平台
     * @param version 当前版本
     * @param cuid 渠道id
     * @param cacheValidTime 数据缓存的有效时间
     * @param alterInterval  弹窗提醒间隔
     *
     */
    @Throws(IOException::class)
    fun init(
        apl: Application,
        platform: String,
        version: String,
        cuid: String,
        options: UIOptions? = null,
        cacheValidTime: Long = CACHE_VALID_TIME_DEFAULT,
        alterInterval: Long = ALTER_INTERVAL_DEFAULT
    ) {
        // The fields are set before clearCache, so the cache is cleared against the version that
        // was just passed in.
        this.application = apl
        this.platform = platform
        this.curVersion = version
        this.cuid = cuid

        // 保持升级包文件缓存目录中的安装包和缓存文件与当前版本一致
        ApkFileProxy.clearCache(curVersion)

        UIProxy.init(alterInterval, options)

        this.inited = true
    }

    fun showUpgradeDialog(upgrade: Upgrade) {
        UIProxy.showUpgradeDialog(upgrade)
    }

    fun checkUpgrade(
        url: String,
        headers: Map<String, List<String>>?,
        params: Map<String, String>?,
        grayScale: Boolean,
        completion: ((upToDate: Boolean, errMsg: String?, exception: Exception?, grayScale: Boolean, needDownload: Boolean, forceDownload: Boolean) -> Unit)? = null,
        forceShow: Boolean = false // 用户主动检查时不考虑弹窗间隔
    ) {

        // A new engine is built for each check.
        val http = HttpEngine.Builder(url).build()

        // The caller's headers are copied into a new map, and null means no extra headers.
        val hs = HashMap<String, List<String>>()
        if (headers != null) hs.putAll(headers)
        val jo = JSONObject()

        try {
            jo.put("os", "android")
            jo.put("appVersion", curVersion)
            jo.put("appId", application.applicationContext.packageName)
            jo.put("sysVersion", android.os.Build.VERSION.SDK_INT.toString())
            jo.put("sysModel", android.os.Build.MODEL.toString())
            jo.put("grayScale", if (grayScale) "1" else "0")
        } catch (ignore: Exception) {
        }

        // The caller's params are put after the device fields, so a param with the same key, such
        // as "appVersion", replaces the built-in value.
        if (params != null) {
            for ((key, value) in params)
                jo.put(key, value)
        }

        Log.d(TAG, "check upgrade url: $url")
        Log.d(TAG, "check upgrade : $jo")

        // A random UUID serves as the request tag. The body is the JSON text encoded as UTF-8.
        http.httpTextPost(
            UUID.randomUUID().toString(), url, hs,
            jo.toString().toByteArray(charset("UTF-8")), ContentType.JSON_UTF_8,
            object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.d(TAG, "check upgrade response failed: ${e.message}")
                    // A network failure is reported with upToDate true, the exception's message,
                    // and every flag false.
                    completion?.invoke(true, e.message, e, false, false, false)
                }

                override fun onResponse(call: Call, response: Response) {
                    val responseCode = response.code()
                    Log.d(TAG, "check upgrade response code: $responseCode")
                    // Any status other than 200, even another 2xx, is treated as an error.
                    if (responseCode != 200) {
                        completion?.invoke(true, "response code: $responseCode", null, false, false, false)
                        return
                    }

                    try {
                        val rspResult = response.body()
                        if (rspResult == null) {
                            completion?.invoke(true, "response body is empty", null, false, false, false)
                            return
                        }
                        val source = rspResult.source()
                        // Requesting Long.MAX_VALUE bytes buffers the whole body before it is read
                        // as one UTF-8 string.
                        source.request(Long.MAX_VALUE)
                        val rspStr = source.buffer().readString(Charset.forName("UTF-8"))
                        Log.d(TAG, "check upgrade response: $rspStr")

                        val rspJson = JSONObject(rspStr)
                        // A missing errno or a nonzero errno goes to the else branch, which
                        // reports the server's errmsg, or an empty string if there is none.
                        if (rspJson.has("errno") && rspJson.getInt("errno") == 0) {
                            // When errno is 0 and there is no data, completion gets upToDate false
                            // and no download flags, and no dialog is shown.
                            if (rspJson.getInt("errno") == 0 && !rspJson.has("data")) {
                                completion?.invoke(false, "", null, false, false, false)
                                return
                            }

                            // Each data field is optional. If it is missing, operation becomes
                            // NONE, the strings become empty and size becomes 0.
                            val ret_data = rspJson.getJSONObject("data")
                            var operation = OPERATION_NONE
                            if (ret_data.has("operation"))
                                operation = ret_data.getInt("operation")

                            var r_url = ""
                            if (ret_data.has("packageUrl"))
                                r_url = ret_data.getString("packageUrl")

                            var newVersion = ""
                            if (ret_data.has("version"))
                                newVersion = ret_data.getString("version")

                            var size: Long = 0
                            if (ret_data.has("size"))
                                size = ret_data.getLong("size")

                            var grayScale = false
                            if (ret_data.has("grayScale"))
                                // Any nonzero integer counts as gray scale.
                                grayScale = ret_data.getInt("grayScale") != 0

                            var description = ""
                            if (ret_data.has("description"))
                                description = ret_data.getString("description")

                            if (operation == OPERATION_NONE) {
                                // 已经是最新版本是否是灰度版本
                                grayScale = isRightVersionHigher(newVersion, curVersion)
                            }
                            // completion runs before the dialog, and it reports upToDate false
                            // whenever the response parsed.
                            completion?.invoke(
                                false, null, null, grayScale,
                                operation != OPERATION_NONE,
                                operation == OPERATION_FORCE
                            )

                            if (operation == OPERATION_NONE) return

                            // 第一个构造参数使用默认值
                            val upgrade = Upgrade(
                                r_content = description,
                                r_version = newVersion,
                                r_force = if (operation == OPERATION_FORCE) "1" else "0",
                                r_url = r_url,
                                r_size = size.toString()
                            )
                            UIProxy.showUpgradeDialog(upgrade, forceShow)

                        } else {
                            completion?.invoke(
                                true,
                                if (rspJson.has("errmsg")) rspJson.getString("errmsg") else "",
                                null,
                                false,
                                false,
                                false
                            )
                        }
                    } catch (e: Exception) {
                        // Malformed JSON, or a field with the wrong type, lands here and is
                        // reported as an error with its exception.
                        completion?.invoke(true, e.message, e, false, false, false)
                    }
                }

            })
    }

    fun rollback(url: String) {
        val uri = Uri.parse(url)
        val it = Intent()
        it.action = "android.intent.action.VIEW"
        // NEW_TASK is needed because the application context, not an Activity, starts this intent.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        it.data = uri
        application.applicationContext.startActivity(it)
    }

    // 对比版本号，如果当前版本高于请求版本，则返回true，否则返回false
    // 用于判断是否是灰度环境
    internal fun isRightVersionHigher(requestVersion: String?, curVersion: String?): Boolean {
        // If either version is null or empty, the result is false.
        if (TextUtils.isEmpty(requestVersion)) return false
        if (TextUtils.isEmpty(curVersion)) return false

        try {
            // The version is split on dots, and trailing empty pieces are dropped, so "3.5."
            // becomes ["3", "5"].
            val reqStrings = requestVersion!!.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val curStrings = curVersion!!.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            // 假定 3.4.5.6 小于 3.5.0
            val reqLen = reqStrings.size
            val curLen = curStrings.size
            val max = Math.max(reqLen, curLen)

            // Missing trailing parts count as 0. For example, request "2.1" against current
            // "2.1.3" reaches index 2 with 0 < 3 and returns true, while "3.5" against "3.5.0"
            // compares equal and returns false.
            for (idx in 0 until max) {
                val reqInt = if (idx < reqLen) reqStrings[idx].toInt() else 0
                val curInt = if (idx < curLen) curStrings[idx].toInt() else 0

                if (reqInt > curInt) return false
                if (reqInt < curInt) return true
            }

            return false

        } catch (exption: Exception) {
            // A part that is not a number, such as "0-beta", makes toInt throw, and the result is
            // false.
            return false
        }
    }

    internal fun getInstallIntent(context: Context, upgrade: Upgrade): Intent {
        val file = ApkFileProxy.getApkFile(upgrade)
        if (file != null) {
            val uri: Uri
            val installIntent = Intent()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                uri = FileProvider.getUriForFile(context, "${application.packageName}.upgrade.provider", file)

            } else {
                uri = Uri.fromFile(file)
            }
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            installIntent.action = "android.intent.action.VIEW"
            installIntent.setDataAndType(uri, "application/vnd.android.package-archive")
            return installIntent
        }

        // When ApkFileProxy has no file for this upgrade, an empty Intent with no action or data
        // is returned.
        return Intent()
    }

    /**
     * A download starts only when ApkFileProxy gives a file name and the upgrade has a URL.
     * Otherwise the call does nothing.
     */
    internal fun doDownloadApk(context: Context, upgrade: Upgrade) {
        val apkName = ApkFileProxy.getDownloadingApkName(upgrade)
        if (apkName != null) {
            val directory = ApkFileProxy.apkDownloadDirPath
            val r_url = upgrade.r_url
            if (r_url != null) {
                DownloadApkService.doDownload(context, upgrade, r_url, directory, apkName)
            }
        }
    }
}
