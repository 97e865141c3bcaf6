// Stand-in for AMap's com.amap.api.maps.model.BitmapDescriptorFactory (the AMap map SDK is not
// served): wraps a bitmap or a drawable resource id in a descriptor.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /**
     * Unlike the SDK, which loads the resource's bitmap, this keeps only the id, so the bitmap is
     * null.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDescriptor(bitmap, 0);
    }
}
