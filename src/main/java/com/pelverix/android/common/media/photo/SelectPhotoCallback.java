package com.pelverix.android.common.media.photo;

import android.net.Uri;

/**
 * Outcome of {@link Photo#selectPhoto}.
 */
public interface SelectPhotoCallback {
    /** @param uri the picked picture, or null when the gallery returned none */
    void onSelected(Uri uri);

    /**
     * Sent when the storage permission is refused; the gallery is never opened.
     */
    void onPermissionDenied();

    void onOpenAlbumFailed();

    void onCanceled();
}
