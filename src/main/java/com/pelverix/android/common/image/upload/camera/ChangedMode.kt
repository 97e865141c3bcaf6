/*
 * Sealed set of list changes passed to CameraPreview.show, each with a position.
 */
package com.pelverix.android.common.image.upload.camera

sealed class ChangedMode {
    abstract val changedPosition: Int
}
