package com.pelverix.android.common.image.upload.camera

/**
 * 描述: 拍照及返回拍照的按钮状态
 * 初始：拍照状态
 * 拍摄中
 * 返回拍照状态
 */
internal sealed class CameraButtonState
