/*
 * Wraps an upload response and exposes its file URL through UrlModel, giving an empty string when
 * data is null.
 */
package com.evrario.kfc.knight.register.model

import com.pelverix.android.common.image.upload.view.UrlModel

data class UploadPicModel (
    val errno: Int = 0,
    val errmsg: String = "",
    val data: FileUploadModel? = null,
    val st: String = "",
    val lid: String = ""
) : UrlModel {
    override fun getUrl(): String {
        return data?.url ?: ""
    }
}
