/*
 * Pairs a bitmap with an error message, both fixed at construction and exposed only through
 * getters.
 */
package com.solrodor.libpasscore.model;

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
