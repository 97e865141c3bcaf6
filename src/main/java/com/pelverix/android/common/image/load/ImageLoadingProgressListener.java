/*
 * Reports an image load's progress as current out of total, with its URI and view.
 */
package com.pelverix.android.common.image.load;

import android.view.View;

/**
 * 用于返回当前加载图片加载进度的回调
 * <p>
 */
public interface ImageLoadingProgressListener {

    void onProgressUpdate(String imageUri, View view, int current, int total);

}
