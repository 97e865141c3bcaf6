package com.pelverix.android.common.image.upload

/**
 * url 数据模型
 */
data class PicUrlModel(val pic_url: String?)
