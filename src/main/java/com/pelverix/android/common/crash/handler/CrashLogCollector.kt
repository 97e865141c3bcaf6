/*
 * Gathers crash details into a key/value map, then writes them, followed by recent logcat output,
 * to a log file under the app's external data directory. collect() is the entry point:
 * collectDeviceInfo fills deviceInfoMap from fixed keys, package info, registered CustomCollectors
 * and static Build fields, and saveCrashInfoToFile formats that map, captures logcat and writes
 * both out. The map and the collector list live as long as the instance, so repeated collect calls
 * overwrite keys instead of starting from an empty map. Failures are logged or swallowed, never
 * thrown.
 */
package com.pelverix.android.common.crash.handler

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.util.Log
import com.pelverix.android.foundation.Paths
import com.pelverix.android.foundation.Screens
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.StringReader
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

class CrashLogCollector(context: Context) {
    companion object {
        private val TAG = "CrashCollect"
        private val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA)
    }

    private var mContext: Context
    private val deviceInfoMap = HashMap<String, String>()
    private val customCollectors = ArrayList<CustomCollector>()
    /**
     * Number of most recent logcat lines requested; the setter ignores zero or negative values, so
     * setting 0 keeps the previous value (1200 by default).
     */
    var catchLogLines = 1200
        set(value) {
            if (value > 0) field = value
        }
    private var crashSaveDirPath: String
    /**
     * Left null until the first save, then reused by every later save; FileOutputStream opens
     * without append, so each save replaces that file's contents. Callers may set it beforehand to
     * choose the path.
     */
    var crashFilePath: String? = null

    init {
        mContext = context
        // saveCrashInfoToFile checks for this directory again and creates it before writing.
        crashSaveDirPath = Paths.getExternalAppDataPath() + File.separator + "crash_log"
        try {
            val dir = File(crashSaveDirPath)
            if (!dir.exists()) {
                dir.mkdirs()
            }
        } catch (e: Exception) {
        }
    }

    fun addCustomCollector(customCollector: CustomCollector) {
        customCollectors.add(customCollector)
    }

    fun collect() {
        try {
            collectDeviceInfo()
            saveCrashInfoToFile()
        } catch (e: Exception) {
        }
    }

    private fun collectDeviceInfo() {
        try {
            deviceInfoMap["CRASH_TIME"] = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.CHINA).format(Date()).toString()
            deviceInfoMap["DEVICE_MODEL"] = android.os.Build.MODEL.toString()
            deviceInfoMap["OS_VERSION"] = when(Utils.isHarmonyOs()) {
                true -> Utils.getHarmonyVersion().toString()
                false -> android.os.Build.VERSION.SDK_INT.toString()
            }
            deviceInfoMap["SCREEN_SIZE"] = "${Screens.getScreenWidth()}, ${Screens.getScreenHeight()}"
            deviceInfoMap["APP_ID"] = mContext.applicationContext?.packageName.toString()
            deviceInfoMap["OS_NAME"] = if(Utils.isHarmonyOs()) "HarmonyOs" else "Android"

            val pm = mContext.packageManager
            val pi = pm.getPackageInfo(mContext.packageName, PackageManager.GET_ACTIVITIES)
            if (pi != null) {
                val versionName = pi.versionName ?: ""
                val versionCode = "" + pi.versionCode.toString()
                deviceInfoMap["versionName"] = versionName
                deviceInfoMap["versionCode"] = versionCode
            }

            // Custom collectors run last in this block, so they can overwrite the fixed keys; a
            // NameNotFoundException from getPackageInfo skips them.
            customCollectors.forEach {
                it.collect(deviceInfoMap)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, e.message, e)
        }

        // Runs outside the try above, so Build fields are recorded even when package lookup fails;
        // only static fields can be read with get(null), others throw and are only logged. A Build
        // field whose name matches an earlier key replaces that value.
        val fields = Build::class.java.declaredFields
        for (field in fields) {
            try {
                field.isAccessible = true
                deviceInfoMap[field.name] = field.get(null).toString()
                Log.d(TAG, field.name + " : " + field.get(null))
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            }
        }
    }

    private fun saveCrashInfoToFile() {
        val sb = StringBuffer()
        for (entry in deviceInfoMap.entries) {
            sb.append("${entry.key}=${entry.value}\n")
        }
        // append returns its receiver, so result refers to sb and carries the key=value lines.
        val result = StringWriter().run {
            sb.append(this.toString())
        }

        var bufferedReader: BufferedReader? = null
        try {
            // read the latest log lines, then clear the log buffer
            arrayListOf("logcat", "-t", "${catchLogLines}", "-v", "time").let {
                Runtime.getRuntime().exec(it.toTypedArray())
            }.also {
                // The whole output is read into memory first, so the readLine loop below works
                // from a string rather than the live process stream.
                bufferedReader = BufferedReader(StringReader(BufferedReader(InputStreamReader(it.inputStream)).use { r -> r.readText() }))
            }

            arrayListOf("logcat", "-c").also {
                Runtime.getRuntime().exec(it.toTypedArray())
            }
        } catch (e: IOException) {
            Log.e(TAG, e.message, e)
        }

        // 保存崩溃信息到当前文件夹
        val time = DATE_FORMAT.format(Date())
        var crashFileName = getNewName(time)
        if (crashFilePath == null) {
            crashFilePath = crashSaveDirPath + "/" + crashFileName
        }
        // Without mounted external storage nothing is written.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val dir = File(crashSaveDirPath)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            var fos: FileOutputStream? = null
            try {
                fos = FileOutputStream(this.crashFilePath!!)
                fos.write(result.toString().toByteArray())

                val line = System.getProperty("line.separator")
                while (true) {
                    // Each logcat line gets the save timestamp prepended directly, with no
                    // separator.
                    val logCatLine = bufferedReader!!.readLine() ?: break
                    fos.write((time + logCatLine).toByteArray())
                    fos.write(line!!.toByteArray())
                }
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            } finally {
                fos?.close()
                bufferedReader?.close()
            }
        }
    }

    private fun getNewName(time: String): String {
        // Names look like LOG-<time>-<millis>-<uuid>.log, so two saves within the same second
        // still differ; the name is used only while crashFilePath is null.
        return "LOG-$time-" + System.currentTimeMillis() + "-${UUID.randomUUID()}" + ".log"
    }
}
