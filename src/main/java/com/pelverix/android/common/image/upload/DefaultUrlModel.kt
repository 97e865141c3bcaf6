/*
 * Upload response whose URL comes from data.pic_url, falling back to an empty string when either
 * is null.
 */
package com.pelverix.android.common.image.upload

import com.pelverix.android.common.image.upload.view.UrlModel

data class DefaultUrlModel(
        val errno: String?,
        val errmsg: String?,
        val data: PicUrlModel?
) : UrlModel {
    override fun getUrl(): String {
        return data?.pic_url ?: ""
    }
}
