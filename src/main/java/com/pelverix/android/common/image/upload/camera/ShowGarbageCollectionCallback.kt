package com.pelverix.android.common.image.upload.camera

import com.pelverix.android.common.image.upload.view.GarbageCollectionView

internal object ShowGarbageCollectionCallback : (GarbageCollectionView) -> Unit {

    override fun invoke(garbageCollectionView: GarbageCollectionView) {

    }
}
