/*
 * Records an uncaught exception to a log file and then, if allowed, passes it on to the handler
 * that was the default when this object was built. A crash goes from uncaughtException to
 * handleException. That method fills the shared deviceInfoMap, runs the interceptors in the order
 * they were added, and then writes the file. The file holds the device info, the stack traces,
 * recent logcat lines and any bytes from the strategy. init must be called before any crash,
 * because it sets the context and the directory that both later steps read.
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
import java.io.PrintWriter
import java.io.StringReader
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import java.util.UUID

/**
 * 应用捕获错误。当程序发生了未被捕获的异常时自动调用该处理器
 */
class CrashHandler : Thread.UncaughtExceptionHandler {

    /** 崩溃处理策略 */
    var crashFileStrategy: CrashFileStrategy? = null
    /** 使用默认的崩溃处理逻辑 */
    var useDefaultHandler = true
    /** 渠道拦截器 */
    private val interceptors = LinkedList<CrashHandlerInterceptor>()
    /** 获取系统默认的UncaughtException处理器 */
    private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null
    /** 上下文 */
    private var mContext: Context? = null
    /** 初始化时间 */
    private var initTime: Long = -1
    /** 获取计算出来的保存在本地Crash日志的目录地址 */
    private lateinit var crashSaveDirPath: String
    /** 捕获的日志行数 初始值是1200 */
    var catchLogLines = 1200
        set(value) {
            // Values of zero or less are ignored, so setting 0 keeps the previous count, such as
            // 1200.
            if (value > 0) {
                field = value
            }
        }

    /**
     * Captures the current default handler when the object is built, so it must be constructed
     * before it is installed as the default handler.
     */
    init {
        initTime = System.currentTimeMillis()
        // 获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
    }

    /**
     * Sets mContext and crashSaveDirPath. Without this call, collectDeviceInfo fails at
     * mContext!!, handleException catches the failure and returns false, and no file is written.
     */
    fun init(context: Context) {
        mContext = context
        crashSaveDirPath = "${Paths.getExternalAppDataPath()}${File.separator}crash"

        val crashDirFile = File(crashSaveDirPath)

        if (!crashDirFile.exists()) {
            crashDirFile.mkdirs()
        }
    }

    /**
     * 添加拦截器
     *
     * @param interceptor 渠道拦截器
     */
    fun addInterceptor(interceptor: CrashHandlerInterceptor) {
        interceptors.add(interceptor)
    }

    /**
     * 闪退后调用，当有未捕获的异常时，系统会去回调当前对象的此方法
     */
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        //处理完成后, 如果允许则交给系统默认的处理器
        handleException(thread, throwable)
        // Setting useDefaultHandler to false leaves this object as the only handler for the crash.
        if (useDefaultHandler && mDefaultHandler != null) {
            // The system handler runs whether or not handleException succeeded.
            mDefaultHandler!!.uncaughtException(thread, throwable)
        }
    }

    /**
     * Forwards to the captured handler whatever useDefaultHandler is set to, so interceptor or
     * strategy code can choose to pass the crash on itself.
     */
    fun doDefaultHandler(thread: Thread, throwable: Throwable) {
        if (mDefaultHandler != null) {
            mDefaultHandler!!.uncaughtException(thread, throwable)
        }
    }

    /**
     * 在未捕获的信息出现方法中,自定义处理错误的信息
     *
     * @param e
     * @return true, 已经自行处理了
     */
    private fun handleException(thread: Thread, e: Throwable?): Boolean {
        // Only reached by a direct call, since uncaughtException always passes a non-null
        // throwable.
        if (e == null) {
            return false
        }
        return try {
            // 收集设备参数信息
            collectDeviceInfo()
            // 依次交给拦截器处理
            for (interceptor in interceptors) {
                // The map is passed as mutable, so entries an interceptor adds are written to the
                // file. Returning true only skips the later interceptors; the file is still saved.
                if (interceptor.onIntercept(this, thread, e, deviceInfoMap)) {
                    // 拦截器返回true时不再向后传递
                    break
                }
            }
            // 保存日志文件
            saveCrashInfoToFile(thread, e)
            // uncaughtException ignores this result.
            true
        } catch (e1: Exception) {
            // 保存错误的信息不能出错
            Log.e(TAG, e1.message, e1)
            // Any failure while collecting or saving returns false.
            false
        }

    }

    /** 设备信息 */
    private val deviceInfoMap = HashMap<String, String>()

    /**
     * Fills the map shared by all crashes, so entries from an earlier call stay until they are
     * overwritten.
     */
    private fun collectDeviceInfo() {
        try {
            // Time since construction, for example built at 1000 and crashing at 6500 gives
            // "5500ms".
            deviceInfoMap["APP_RUN_FOR_TIME"] = "${System.currentTimeMillis() - initTime}ms"
            // Millisecond precision, unlike DATE_FORMAT, which is used for the file name.
            val time = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.CHINA).format(Date())
            deviceInfoMap["CRASH_TIME"] = time
            deviceInfoMap["DEVICE_MODEL"] = "${android.os.Build.MODEL}"
            deviceInfoMap["OS_VERSION"] = if (Utils.isHarmonyOs()) "${Utils.getHarmonyVersion()}" else "${Build.VERSION.SDK_INT}"
            deviceInfoMap["SCREEN_SIZE"] = "${Screens.getScreenWidth()}, ${Screens.getScreenHeight()}"
            val appId = "${mContext?.applicationContext?.packageName}"
            deviceInfoMap["APP_ID"] = appId
            deviceInfoMap["OS_NAME"] = if (Utils.isHarmonyOs()) "HarmonyOs" else "Android"

            // Only NameNotFoundException is caught below, so a null context fails here and the
            // failure goes up to handleException.
            val pm = mContext!!.packageManager
            val pi = pm.getPackageInfo(mContext!!.packageName, PackageManager.GET_ACTIVITIES)
            if (pi != null) {
                val versionName: String = pi.versionName ?: ""
                val versionCode = pi.versionCode.toString() + ""
                deviceInfoMap["versionName"] = versionName
                deviceInfoMap["versionCode"] = versionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, e.message, e)
        }

        // use reflection to get the fields
        val fields = Build::class.java.declaredFields
        // Each static field of Build is read with get(null) in its own try, so one unreadable
        // field does not skip the rest.
        for (field in fields) {
            try {
                field.isAccessible = true
                deviceInfoMap[field.name] = "${field.get(null)}"
                Log.d(TAG, field.name + " : " + field.get(null))
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            }

        }

    }

    /**
     * 保存错误信息到文件中
     *
     * @param thread 崩溃的线程
     * @param e 崩溃内容
     */
    private fun saveCrashInfoToFile(thread: Thread, e: Throwable) {
        // Buffer order: key=value lines first, then the stack traces.
        val sb = StringBuffer()
        for ((key, value) in deviceInfoMap) {
            sb.append("$key=$value\n")
        }
        val writer = StringWriter()
        val printWriter = PrintWriter(writer)
        e.printStackTrace(printWriter)
        var cause: Throwable? = e.cause
        // Walks the cause chain and prints each cause's trace after e's trace, stopping at the
        // first cause that has no cause.
        while (cause != null) {
            cause.printStackTrace(printWriter)
            cause = cause.cause
        }
        printWriter.close()
        val result = writer.toString()
        sb.append(result)

        val cmds = ArrayList<String>()
        //获取之前的log
        // 配置 cmds 命令为 `logcat -t 具体的行数 -v time`
        cmds.add("logcat")
        cmds.add("-t")
        // Asks for the last catchLogLines lines in time format.
        cmds.add(catchLogLines.toString())
        cmds.add("-v")
        cmds.add("time")

        //获取到上面的日志后, 将当前所有的日志都清除掉
        //命令为 logcat -c
        val cmdc = ArrayList<String>()
        cmdc.add("logcat")
        cmdc.add("-c")

        val cmd = cmds.toTypedArray()
        val cmdcs = cmdc.toTypedArray()
        var process: Process
        var bis: BufferedReader? = null
        try {
            val runtime = Runtime.getRuntime()
            process = runtime.exec(cmd)
            // The whole output is read into a string and wrapped in a StringReader, so reading
            // later does not depend on the process stream. If exec throws, bis stays null.
            bis = BufferedReader(StringReader(BufferedReader(InputStreamReader(process.inputStream)).use { it.readText() }))
            // The clear runs only after the dump output has been fully read into memory.
            Runtime.getRuntime().exec(cmdcs)
        } catch (io: IOException) {
            Log.e(TAG, io.message, io)
        }

        // Precise to the second. It is used in the file name and as a prefix on every logcat line.
        val time = DATE_FORMAT.format(Date())
        val newName = getNewName(time)
        var path = "$crashSaveDirPath/$newName"
        // A strategy may return a different path. null keeps the default path under
        // crashSaveDirPath.
        val strategyPath = crashFileStrategy?.getCrashFilePath(this, thread, e, path)
        if (strategyPath != null) {
            path = strategyPath
        }

        //保存文件
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            // Creates the default directory even when the strategy has chosen another path.
            val dir = File(crashSaveDirPath)
            if (!dir.exists()) {
                dir.mkdirs()
            }

            var fos: FileOutputStream? = null
            try {
                // Opens without append, so an existing file at a path the strategy returns is
                // replaced.
                fos = FileOutputStream(path)
                fos.write(sb.toString().toByteArray())

                // 逐行写入 logcat 日志, 每行前加上时间并以换行符结尾
                val lineSeparator = System.getProperty("line.separator")
                var read = true
                while (read) {
                    // If logcat could not run, bis!! throws here. The catch below logs it, the
                    // file keeps the text already written, and customInformation and onSave are
                    // skipped.
                    val readLine = bis!!.readLine()
                    if (readLine != null) {
                        // The time is joined to each line with no separator between them.
                        fos.write((time + readLine).toByteArray())
                        fos.write(lineSeparator!!.toByteArray())
                    } else {
                        read = false
                    }
                }

                //自定义的信息
                val bytes = crashFileStrategy?.customInformation(this, thread, e)
                if (bytes != null) {
                    fos.write(bytes)
                }

                //通知策略文件已保存
                crashFileStrategy?.onSave(this, thread, e, path)
            } catch (exception: Exception) {
                Log.e(TAG, exception.message, exception)
            } finally {
                // Both streams are closed on success and on failure.
                if (fos != null) {
                    fos.close()
                }
                if (bis != null) {
                    bis.close()
                }
            }
        }
    }

    /**
     * 获取新文件名称
     */
    private fun getNewName(time: String): String {
        // 组装: LOG-时间-时间戳-UUID.log
        return "LOG-" + time + "-" + System.currentTimeMillis() + "-" + UUID.randomUUID() + ".log"
    }

    /**
     * TAG is the log tag, and DATE_FORMAT is a single formatter shared by all instances.
     */
    companion object {
        private const val TAG = "CrashHandler"
        /** 日志时间格式 */
        private val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA)
    }
}
