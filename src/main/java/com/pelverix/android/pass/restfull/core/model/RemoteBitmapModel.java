/*
 * Holds the result of loading an image: a Bitmap, an error message, or both, exactly as given to
 * the constructor. Nothing here checks which of them is set.
 */
package com.pelverix.android.pass.restfull.core.model;

import android.graphics.Bitmap;

public class RemoteBitmapModel {
    private Bitmap bitmap;
    private String errorMessage;

    public RemoteBitmapModel(Bitmap bitmap, String errorMessage) {
        this.bitmap = bitmap;
        this.errorMessage = errorMessage;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
