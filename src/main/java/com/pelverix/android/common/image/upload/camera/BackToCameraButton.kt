package com.pelverix.android.common.image.upload.camera

/**
 * 描述: 回到相机状态
 */
internal object BackToCameraButton : CameraButtonState()
