/*
 * Ends each tap-to-focus cycle by calling cancelAutoFocus once autofocus reports, whatever the
 * result.
 */
package com.pelverix.android.common.image.upload.camera

import android.hardware.Camera

internal object CancelAutoFocusCallback : Camera.AutoFocusCallback {
    override fun onAutoFocus(success: Boolean, camera: Camera?) {
        camera?.cancelAutoFocus()
    }
}
