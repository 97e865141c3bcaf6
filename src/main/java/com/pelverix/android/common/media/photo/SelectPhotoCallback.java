package com.pelverix.android.common.media.photo;

import android.net.Uri;

/**
 * Outcome of {@link Photo#selectPhoto}: the picked picture, or null when nothing was picked.
 */
public interface SelectPhotoCallback {
    void onSelected(Uri uri);
}
