package com.pelverix.android.common.image.upload.camera

import android.hardware.Camera

// Orders photo sizes by width, largest first
internal object SortedPhotoSizesComparator : Comparator<Camera.Size> {
    override fun compare(size: Camera.Size, otherSize: Camera.Size): Int {
        // Subtracting widths is safe here because camera dimensions are small positive numbers.
        // Equal widths compare as equal.
        return otherSize.width - size.width
    }
}
