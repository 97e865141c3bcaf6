/*
 * Receives progress, result string, failure or cancellation from upload tasks.
 */
package com.pelverix.android.common.image.upload

interface UploadFileCallback {

    fun onProgress(progress: Int)

    fun onSuccess(result: String)

    fun onFail(exception: Exception)

    fun onCanceled()
}
