package com.pelverix.android.common.image.upload.camera

/**
 * Stateless singleton for the in-progress camera button state.
 */
object During : CameraButtonState()
