/*
 * Holds a legacy Camera together with its id, facing and info, all nullable until they are
 * assigned.
 */
package com.pelverix.android.common.image.upload.camera

import android.hardware.Camera

/**
 * 描述: 系统相机属性
 */
class CameraDetail {
    var camera: Camera? = null
    var cameraId: Int? = null
    var cameraFacing: Int? = null
    var cameradetail: Camera.CameraInfo? = null
}
