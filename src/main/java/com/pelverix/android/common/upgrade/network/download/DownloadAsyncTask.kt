/*
 * Downloads one URL into a local file on a background thread and reports the outcome to an
 * optional listener on the UI thread. doInBackground opens a GET connection and streams the body
 * into the file in 10 KB chunks, publishing a percentage as it goes; it returns any exception
 * rather than throwing it. onProgressUpdate forwards each percentage, and onPostExecute turns the
 * returned exception, or its absence, into onFailure or onSuccess.
 */
package com.pelverix.android.common.upgrade.network.download

import android.accounts.NetworkErrorException
import android.annotation.SuppressLint
import android.os.AsyncTask

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

@SuppressLint("StaticFieldLeak")
class DownloadAsyncTask(private val mUrl: String,
                        private val mFileToWrite: File,
                        private val mDownloadListener: DownloadListener?)
    : AsyncTask<Void, Int, Exception?>() {

    /**
     * These callbacks are invoked from onProgressUpdate and onPostExecute, so they run on the UI
     * thread, and progress arrives as a whole percentage.
     */
    interface DownloadListener {
        fun onSuccess()
        fun onFailure(e: Exception)
        fun onProgressUpdate(progress: Int)
    }

    override fun doInBackground(vararg voids: Void): Exception? {
        // region 打开远程文件
        val conn: HttpURLConnection
        try {
            val u = URL(mUrl)
            conn = u.openConnection() as HttpURLConnection
            conn.setRequestProperty("Content-Type", "application/octet-stream")
            conn.requestMethod = "GET"
        } catch (e: Exception) {
            return e
        }
        // endregion

        // region 连接服务器读取数据
        val inputStream: InputStream
        try {
            conn.connect()
            // Any status other than 200 is reported as a failure without reading the body, and
            // that includes redirects and partial content.
            if (conn.responseCode != HttpURLConnection.HTTP_OK) return NetworkErrorException()
            inputStream = conn.inputStream
        } catch (e: IOException) {
            e.printStackTrace()
            return e
        }

        var outputStream: FileOutputStream? = null
        var result: Exception? = null
        try {
            // 获取文件大小（Byte）
            val fileLengthOfByte = conn.contentLength.toFloat()
            val buffer = ByteArray(1024 * 10)
            // 存储到的文件路径
            val fos = FileOutputStream(mFileToWrite, true)
            outputStream = fos
            var readCount = 0
            var readLength = inputStream.read(buffer)
            while (readLength != -1) {
                fos.write(buffer, 0, readLength)
                readCount += readLength
                // 计算并更新进度
                var progress = readCount * 1f / fileLengthOfByte * 100f
                publishProgress(progress.toInt())
                readLength = inputStream.read(buffer)
            }
            fos.close()
        } catch (e: Exception) {
            result = e
        } finally {
            try {
                inputStream.close()
            } catch (e: IOException) {
            }
            try {
                outputStream?.close()
            } catch (e: IOException) {
            }
        }
        // endregion

        return result
    }

    override fun onPreExecute() {
    }

    override fun onProgressUpdate(vararg values: Int?) {
        val progress = values[0] ?: 0
        mDownloadListener?.onProgressUpdate(progress)
    }

    /**
     * A null result counts as success only if the target file exists and is non-empty; otherwise a
     * generic exception is passed to onFailure.
     */
    override fun onPostExecute(result: Exception?) {
        if (result != null) {
            // 下载过程中发生了错误
            mDownloadListener?.onFailure(result)
        } else {
            // 没有发生任何错误
            if (mFileToWrite.exists() && mFileToWrite.length() > 0)
                mDownloadListener?.onSuccess()
            else
                mDownloadListener?.onFailure(Exception("新包文件保存出现问题"))
        }
    }
}
