package com.pelverix.android.common.media.photo;

/**
 * Outcome of {@link Photo#takePhoto}.
 */
public interface TakePhotoCallback {
    /** @param path the file the camera wrote, or null when it wrote nothing */
    void onTakePicture(String path);

    /**
     * Sent when the camera permission is refused; the camera is never opened.
     */
    void onPermissionDenied();

    void onOpenCameraFailed();

    void onCanceled();
}
