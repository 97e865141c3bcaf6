/*
 * Runs uploads on a thread pool and tracks each running UploadFileTask under the UploadableData it
 * sends. Each task's callback stores the new progress in that data and reports it through
 * delegateOnProcess. On success the callback parses the response with Gson into classOfT and
 * passes the model, or null, to delegateOnResult. Every access to mExecutingTasks is made while
 * holding its lock.
 */
package com.pelverix.android.common.image.upload

import com.google.gson.Gson
import com.pelverix.android.common.image.upload.view.UrlModel
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class UploadingManager<T: UrlModel>(
        val classOfT: Class<T>,
        val uploadUrl: String,
        val uploadName: String,
        val delegateOnProcess: (uploadableData: UploadableData)->Unit,
        val delegateOnResult: (uploadableData: UploadableData, model: T?)->Unit,
        val params: HashMap<String, String>?
){
    /**
     * Fixed pool of ten threads: an eleventh upload waits in the queue until one of the running
     * ones finishes.
     */
    private var mUploadExecutor: ExecutorService = Executors.newFixedThreadPool(10)
    private val mExecutingTasks = HashMap<UploadableData, UploadFileTask>()

    fun startUploading(uploadableData: UploadableData) {
        synchronized(mExecutingTasks) {
            // A null absolutePath makes the File constructor throw before any task starts.
            mExecutingTasks.put(uploadableData, uploadFile(uploadableData, File(uploadableData.absolutePath)))
        }
    }

    private fun removeTask(task: UploadableData) {
        synchronized(mExecutingTasks) {
            this.mExecutingTasks.remove(task)
        }
    }

    fun cancelUploading(uploadableData: UploadableData) {
        synchronized(mExecutingTasks) {
            val task = mExecutingTasks[uploadableData]
            if (task != null) {
                task.cancel(true)
                mExecutingTasks.remove(uploadableData)
            }
        }
    }

    fun cancelAll() {
        synchronized(mExecutingTasks){
            // Entries stay in the map here; each is removed later when its task calls onCanceled.
            val set = mExecutingTasks.entries
            for(item in set){
                item.value.cancel(true)
            }
        }
    }

    fun uploadingCount(): Int {
        synchronized(mExecutingTasks) {
            return mExecutingTasks.size
        }
    }

    private fun uploadFile(uploadableData: UploadableData, file: File) : UploadFileTask {
        val callback = object: UploadFileCallback {
            override fun onProgress(progress: Int) {
                synchronized(mExecutingTasks) {
                    // progress is part of the key's hash, so the entry is taken out before the
                    // change and put back under the new hash; otherwise later lookups and removals
                    // would miss it.
                    val task = mExecutingTasks.remove(uploadableData)
                    uploadableData.progress = progress
                    if (task != null) mExecutingTasks.put(uploadableData, task)
                }
                delegateOnProcess(uploadableData)
            }

            override fun onCanceled() {
                removeTask(uploadableData)
            }

            override fun onSuccess(result: String) {

                var model: T? = null
                try {
                    // A body that Gson cannot parse leaves model null, so delegateOnResult sees
                    // the same null as after onFail.
                    model = Gson().fromJson<T>(result, classOfT)
                } catch (e: Exception) {
                }

                removeTask(uploadableData)
                delegateOnResult(uploadableData, model)
            }

            override fun onFail(e: Exception) {
                removeTask(uploadableData)
                delegateOnResult(uploadableData, null)
            }
        }
        val task = UploadFileTask(callback, uploadName, uploadUrl, file.absolutePath, params)
        task.executeOnExecutor(mUploadExecutor)
        return task
    }

}
