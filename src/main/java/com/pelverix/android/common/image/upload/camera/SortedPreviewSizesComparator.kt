package com.pelverix.android.common.image.upload.camera

import android.hardware.Camera

// Orders preview sizes by width, largest first
internal object SortedPreviewSizesComparator : Comparator<Camera.Size> {
    override fun compare(size: Camera.Size, otherSize: Camera.Size): Int {
        // Same rule as the photo sizes: a wider size sorts first, e.g. 1920 before 1280.
        return otherSize.width - size.width
    }
}
