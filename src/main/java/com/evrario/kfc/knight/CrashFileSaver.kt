/*
 * Gives every crash log its own file in one fixed folder and uploads saved logs over HTTP.
 * getCrashFilePath picks where a log is written, and onSave posts the file at the path it
 * receives. The success and failure callbacks both empty the whole log folder and then hand the
 * crash to the handler's default processing.
 */
package com.evrario.kfc.knight

import android.util.Log
import com.pelverix.android.common.crash.handler.CrashFileStrategy
import com.pelverix.android.common.crash.handler.CrashHandler
import com.pelverix.android.common.http.ContentType
import com.pelverix.android.common.http.HttpEngine
import com.pelverix.android.foundation.Files
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.nio.charset.Charset
import java.util.UUID

/**
 * 自定义崩溃的记录文件保存路径并进行崩溃日志点上传
 */
class CrashFileSaver(val logDir: String) : CrashFileStrategy {
    /**
     * Creates logDir when it is missing and builds a new UUID name on each call, such as
     * RIDER-CRASH-<uuid>.LOG, so logs never overwrite each other.
     */
    override fun getCrashFilePath(ch: CrashHandler, thread: Thread, exception: Throwable, defaultPath: String): String {
        val dir = File(logDir)
        if (!dir.exists() || !dir.isDirectory) {
            dir.mkdirs()
        }
        val path = logDir + java.io.File.separator + "RIDER-CRASH-" + UUID.randomUUID().toString() + ".LOG"
        Log.e("Crash", "Crash report will save to: " + path)
        return path;
    }

    override fun onSave(ch: CrashHandler, thread: Thread, exception: Throwable, defaultPath: String) {
        defaultPath.run {
            val logFile = File(this)
            // If the file does not exist, nothing is uploaded and doDefaultHandler is not called
            // here.
            if (logFile.exists() && logFile.isFile) {
                // Each upload builds its own engine with 5-second connect, read and write
                // timeouts.
                val httpEngine = HttpEngine.Builder("https://rider.example")
                        .setWriteTimeoutInSec(5)
                        .setReadTimeoutInSec(5)
                        .setConnectTimeoutInSec(5)
                        .build()
                httpEngine.httpFilePost(UUID.randomUUID().toString(),
                        "https://upload.example/d3api/d3/upload",
                        null,
                        null, File(this),
                        ContentType.TEXT_UTF_8,
                        object : Callback {
                            override fun onFailure(call: Call, e: IOException) {
                                Log.e("Crash", "Crash report error: " + e.message, e)
                                // On failure the folder is cleared as well, and only then is the
                                // crash passed on to the handler.
                                Files.deleteAllInDir(logDir)
                                ch.doDefaultHandler(thread, exception)
                            }

                            override fun onResponse(call: Call, response: Response) {
                                //删除发送后的  log 文件
                                Files.deleteAllInDir(logDir)
                                var msg = ""
                                response.body()?.let {
                                    val source = it.source()
                                    // Requesting Long.MAX_VALUE buffers the whole body, and
                                    // reading a clone leaves the source's own buffer unconsumed.
                                    source.request(Long.MAX_VALUE)
                                    val buffer = source.buffer().clone()
                                    msg = buffer.readString(Charset.forName("UTF-8"))
                                }
                                Log.e("Crash", "Crash report:" + response.code() + " - " + msg)
                                ch.doDefaultHandler(thread, exception)
                            }
                        })
            }
        }
    }

    override fun customInformation(ch: CrashHandler, thread: Thread, exception: Throwable): ByteArray? = null
}
