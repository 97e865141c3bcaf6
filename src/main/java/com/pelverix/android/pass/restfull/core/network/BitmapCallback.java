/*
 * Receives the result of an image request: a non-null Bitmap, or a code with two error strings.
 */
package com.pelverix.android.pass.restfull.core.network;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

public interface BitmapCallback{
    void onSuccess(@NonNull Bitmap bitmap);
    void onFailure(int rcode, String error, String errormsg);
}
