/*
 * Passed to GarbageCollectionView.dismiss when a drag ends; its body does nothing with the view.
 */
package com.pelverix.android.common.image.upload.camera

import com.pelverix.android.common.image.upload.view.GarbageCollectionView

internal object DissmissGarbageCollectionCallback  : (GarbageCollectionView) -> Unit {
    override fun invoke(garbageCollectionView: GarbageCollectionView) {

    }
}
