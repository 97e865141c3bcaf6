/*
 * Callbacks for an image load's start, failure, completion with the loaded Bitmap, and
 * cancellation, each given the image URI and target view.
 */
package com.pelverix.android.common.image.load;

import android.graphics.Bitmap;
import android.view.View;

/**
 *
 * 图片加载监听的事件，用于做一些回调的操作
 */

public interface ImageLoadingListener {

    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);

}
