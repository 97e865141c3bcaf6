/*
 * Created for each drag move with the floating clone. MODE_OPEN marks the clone tobeRemove and any
 * other mode clears the mark. CameraFragment's drop handler deletes only marked clones.
 */
package com.pelverix.android.common.image.upload.camera

import com.pelverix.android.common.image.upload.view.GarbageCollectionView
import com.pelverix.android.common.image.upload.view.SmallPicView

internal class UpdateGarbageCollectionCallback(private val dolly: SmallPicView) : (GarbageCollectionView.GarbageCollectionMode) -> Unit {

    override fun invoke(garbageCollectionModel: GarbageCollectionView.GarbageCollectionMode) {
        when (garbageCollectionModel) {
            GarbageCollectionView.GarbageCollectionMode.MODE_OPEN -> dolly.tobeRemove = true
            else -> dolly.tobeRemove = false
        }

    }
}
