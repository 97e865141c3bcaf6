package com.pelverix.android.common.image.upload

/**
 * 图片来源、入口，调用的跳转、管理类型
 */
enum class PictureSource { Camera, Album }
