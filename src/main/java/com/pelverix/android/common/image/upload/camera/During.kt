/*
 * A singleton CameraButtonState value with no members of its own.
 */
package com.pelverix.android.common.image.upload.camera

internal object During : CameraButtonState()
