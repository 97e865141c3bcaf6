/*
 * Uploads one file as a multipart/form-data POST on an AsyncTask background thread. Request
 * parameters are sent as text parts ahead of the file part, and any cookies the WebView
 * CookieManager holds for the URL's host are attached. doInBackground streams the file in 8 KB
 * chunks and publishes percentages. onPostExecute hands the first response line to onSuccess, or
 * calls onFail when the result is null, while a cancelled task calls onCanceled.
 */
package com.pelverix.android.common.image.upload

import android.os.AsyncTask
import android.webkit.CookieManager
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

open class UploadFileTask(
        private val callback: UploadFileCallback,
        private val uploadName: String,
        private val uploadUrl: String,
        private val filePath: String,
        private val reqParams: HashMap<String, String>?)
    : AsyncTask<String, Int, String?>() {

    val end = "\r\n"
    /**
     * Built from the construction time, so each task sends its own boundary in the header and in
     * every part delimiter.
     */
    val boundary = "===" + System.currentTimeMillis() + "==="
    val twoHyphens = "--"

    override fun onPostExecute(result: String?) {
        if (result != null) {
            callback.onSuccess(result)
        } else {
            callback.onFail(Exception("model is null"))
        }
    }

    override fun onCancelled(result: String?) {
        callback.onCanceled()
    }

    override fun doInBackground(vararg params: String?): String? {
        var ds: DataOutputStream? = null
        var `is`: InputStream? = null
        var inputFile: FileInputStream? = null
        try {
            val conn = URL(uploadUrl).openConnection() as HttpURLConnection
            conn.apply {
                doInput = true
                doOutput = true
                useCaches = false
                requestMethod = "POST"
                connectTimeout = 6000
                readTimeout = 20000
                setRequestProperty("Cookie", getCookie())
                setRequestProperty("Content-Type", "multipart/form-data;boundary=$boundary")
            }
            ds = DataOutputStream(conn.outputStream)
            // Parameter parts come first, then the file part, and the body closes with the
            // boundary followed by two hyphens.
            writeFormParamsBytes(ds)
            ds.writeBytes(twoHyphens + boundary + end)
            // The field name comes from uploadName, but the filename and the image/jpg type are
            // fixed for every file.
            ds.writeBytes("Content-Disposition: form-data;name=\"${uploadName}\";filename=\"myimage.jpg\"" + end)
            ds.writeBytes("Content-Type: image/jpg$end")
            ds.writeBytes(end)
            inputFile = FileInputStream(filePath)
            // available() is taken as the total size; for an empty file 0/0 gives NaN, which toInt
            // turns into 0, so only 0 is published.
            val available = inputFile.available().toFloat()
            var uploadCount = 0
            var progress = 0
            val buffer = ByteArray(8192)
            var read = 0
            // Each pass writes the chunk read in the previous pass, so the first pass writes
            // nothing and -1 ends the loop before any write.
            while (read != -1) {
                ds.write(buffer, 0, read)
                uploadCount += read
                progress = (uploadCount / available * 100).toInt()
                // Progress is only reported at multiples of ten percent
                if (progress % 10 == 0) {
                    // Cancellation is checked only here, so a cancelled upload keeps sending until
                    // progress lands on a multiple of ten.
                    if (isCancelled) {
                        ds.close()
                        inputFile.close()
                        return null
                    } else {
                        publishProgress(progress)
                    }
                }
                // The 30 ms pause per chunk adds about 3.8 s to a 1 MB file of 128 chunks.
                Thread.sleep(30)
                read = inputFile.read(buffer)
            }
            inputFile.close()
            ds.writeBytes(end)
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end)
            ds.flush()
            `is` = conn.inputStream
            // Only the first line of the response body becomes the result.
            val result = BufferedReader(InputStreamReader(`is`, "utf-8")).readLine()
            ds.close()
            `is`.close()
            return result
        } catch (e: Exception) {
            e.printStackTrace()
            ds?.close()
            inputFile?.close()
            return null
        } finally {
            `is`?.close()
            ds?.close()
            inputFile?.close()
        }
    }

    override fun onProgressUpdate(vararg values: Int?) {
        if (!isCancelled) {
            callback.onProgress(values[0] ?: 0)
        }
    }

    /**
     * Builds every parameter part in one string and writes it as UTF-8 bytes, so keys and values
     * may hold non-ASCII text; with no parameters nothing is written.
     */
    private fun writeFormParamsBytes(stream: DataOutputStream) {
        val paramBuilder = StringBuilder()
        val values = getCommonParams().entries
        for (entry in values.iterator()) {
            paramBuilder.append(twoHyphens + boundary + end)
            paramBuilder.append("Content-Disposition: form-data;name=\"${entry.key}\";" + end)
            paramBuilder.append("Content-Type: text/plain; charset=utf-8$end")
            paramBuilder.append("Content-Transfer-Encoding:8bit" + end)
            paramBuilder.append(end)
            paramBuilder.append(entry.value)
            paramBuilder.append(end)
        }
        stream.write(paramBuilder.toString().toByteArray(Charsets.UTF_8))
    }

    private fun getCookie(): String {
        val url = URL(uploadUrl)
        val cookieManager = CookieManager.getInstance()
        return cookieManager.getCookie(url.host) ?: ""
    }

    /**
     * Returns a fresh copy of reqParams, or an empty map when it is null.
     */
    private fun getCommonParams(): Map<String, String> {
        val params = HashMap<String, String>()
        if (reqParams != null) {
            params.putAll(reqParams)
        }
        return params
    }

}
