/*
 * Simulates an upload with no network request. doInBackground sleeps in steps and publishes
 * progress, then returns a fixed JSON success string, which onPostExecute passes to onSuccess.
 */
package com.pelverix.android.common.image.upload

/**
 * 模拟上传：不发起请求，逐步回调进度后返回固定结果
 */
class TestUploadFileTask(private val callback: UploadFileCallback, private val uploadName: String, private val uploadUrl: String, private val filePath: String, private val reqParams: HashMap<String, String>?) : UploadFileTask(callback, uploadName, uploadUrl, filePath, reqParams) {

    override fun onPostExecute(s: String?) {
        s?.let {
            callback.onSuccess(it)
        } ?: kotlin.run {
            callback.onFail(Exception("model is null"))
        }
    }

    override fun onCancelled(s: String?) {
        callback.onCanceled()
    }

    override fun doInBackground(vararg params: String?): String? {
        if (reqParams != null) {
            UploadImageUtils.e("params", params.toString())
        }

        // 100 steps of 200 ms take about 20 seconds, and the reported progress runs from 0 to 99,
        // never 100.
        for (i in 0..99) {
            Thread.sleep(200)
            // Checked on every step, so a cancel stops the loop within about one sleep and returns
            // null instead of the result.
            if (isCancelled) {
                callback.onCanceled()
                return null
            }
            publishProgress(i)
        }
        return "{\"errno\": 0,\"errmsg\": \"success\",\"data\": \"https://ss2.bdstatic.com/70cFvnSh_Q1YnxGkpoWK1HF6hhy/it/u=3078873712,1340878922&fm=26&gp=0.jpg\"}"
    }

    override fun onProgressUpdate(vararg values: Int?) {
        if (isCancelled) {
            this.callback.onCanceled()
            return
        }
        // A null progress value is reported as 0.
        this.callback.onProgress(values[0] ?: 0)
    }
}
