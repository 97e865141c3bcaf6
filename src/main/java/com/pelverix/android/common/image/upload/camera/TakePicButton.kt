package com.pelverix.android.common.image.upload.camera

/**
 * 描述: 拍照状态
 */
internal object TakePicButton : CameraButtonState()
