package com.pelverix.android.common.media.photo;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Takes a photo with the system camera into a given file, or lets the user pick one from the
 * gallery. A headless fragment on the calling activity asks for the camera permission and receives
 * the result.
 */
public final class Photo {
    /**
     * Repeat calls find the fragment under this tag, so each activity has one fragment and each
     * new call replaces its callbacks.
     */
    private static final String TAG_FRAGMENT = "com.pelverix.android.common.media.photo";
    /**
     * This is static and shared by all calls. From API 24 on, it must be set before takePhoto.
     */
    private static String takePhotoProviderAuth;

    private Photo() {
    }

    /**
     * Authority of the FileProvider through which the camera gets the target file.
     */
    public static void setTakePhotoProviderAuth(String auth) {
        takePhotoProviderAuth = auth;
    }

    /**
     * The select callback is cleared, so a late gallery result cannot reach an earlier caller. The
     * parent folder of path is created if it is missing.
     */
    public static void takePhoto(Activity activity, String path, TakePhotoCallback callback) {
        PhotoFragment fragment = attach(activity);
        fragment.takePhotoPath = path;
        fragment.takeCallback = callback;
        fragment.selectCallback = null;
        fragment.startTakePhoto();
    }

    /**
     * The take callback is cleared, so a late camera result cannot reach an earlier caller.
     */
    public static void selectPhoto(Activity activity, SelectPhotoCallback callback) {
        PhotoFragment fragment = attach(activity);
        fragment.takeCallback = null;
        fragment.selectCallback = callback;
        fragment.startSelectPhoto();
    }

    private static PhotoFragment attach(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        Fragment found = fm.findFragmentByTag(TAG_FRAGMENT);
        if (found instanceof PhotoFragment) {
            return (PhotoFragment) found;
        }
        PhotoFragment fragment = new PhotoFragment();
        // commitAllowingStateLoss lets this run after state was saved. executePendingTransactions
        // attaches the fragment at once, so getActivity() and requestPermissions work in the start
        // call that follows.
        fm.beginTransaction().add(fragment, TAG_FRAGMENT).commitAllowingStateLoss();
        fm.executePendingTransactions();
        return fragment;
    }

    public static class PhotoFragment extends Fragment {
        /**
         * The four codes must differ so that one fragment can tell its requests apart.
         */
        private static final int REQUEST_TAKE = 0x5101;
        private static final int REQUEST_SELECT = 0x5102;
        private static final int REQUEST_PERMISSION = 0x5103;
        private static final int REQUEST_PERMISSION_ALBUM = 0x5104;

        String takePhotoPath;
        TakePhotoCallback takeCallback;
        SelectPhotoCallback selectCallback;

        void startTakePhoto() {
            // Runtime permission exists only from API 23. After a request, the flow goes on in
            // onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= 23
                    && getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION);
                return;
            }
            openCamera();
        }

        void startSelectPhoto() {
            if (Build.VERSION.SDK_INT >= 23
                    && getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_ALBUM);
                return;
            }
            openAlbum();
        }

        private void openAlbum() {
            // If no app handles ACTION_PICK, the caller gets onOpenAlbumFailed.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            try {
                startActivityForResult(intent, REQUEST_SELECT);
            } catch (ActivityNotFoundException e) {
                // Each callback is cleared before it is called, so a request reports at most one
                // outcome.
                SelectPhotoCallback cb = selectCallback;
                selectCallback = null;
                if (cb != null) {
                    cb.onOpenAlbumFailed();
                }
            }
        }

        private void openCamera() {
            TakePhotoCallback cb = takeCallback;
            try {
                File file = new File(takePhotoPath);
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    // The folder is created so the camera app has somewhere to write the file.
                    dir.mkdirs();
                }
                Uri uri = Build.VERSION.SDK_INT >= 24
                        ? FileProvider.getUriForFile(getActivity(), takePhotoProviderAuth, file)
                        : Uri.fromFile(file);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(intent, REQUEST_TAKE);
            } catch (Exception e) {
                takeCallback = null;
                if (cb != null) {
                    cb.onOpenCameraFailed();
                }
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // An empty result array, as from an interrupted request, counts as denied.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (requestCode == REQUEST_PERMISSION_ALBUM) {
                SelectPhotoCallback cb = selectCallback;
                if (granted) {
                    // On a grant the callback is kept for the gallery result.
                    openAlbum();
                } else if (cb != null) {
                    selectCallback = null;
                    cb.onPermissionDenied();
                }
                return;
            }
            // Codes this fragment did not send are ignored.
            if (requestCode != REQUEST_PERMISSION) {
                return;
            }
            if (granted) {
                openCamera();
            } else {
                TakePhotoCallback cb = takeCallback;
                takeCallback = null;
                if (cb != null) {
                    cb.onPermissionDenied();
                }
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_TAKE) {
                // The callback is cleared before use, so a repeated result does nothing.
                TakePhotoCallback cb = takeCallback;
                takeCallback = null;
                if (cb == null) {
                    return;
                }
                if (resultCode != Activity.RESULT_OK) {
                    cb.onCanceled();
                    return;
                }
                File file = new File(takePhotoPath);
                // A result of OK with no file, or with an empty one, is reported as null, not as a
                // path.
                cb.onTakePicture(file.isFile() && file.length() > 0 ? file.getAbsolutePath() : null);
            } else if (requestCode == REQUEST_SELECT) {
                SelectPhotoCallback cb = selectCallback;
                selectCallback = null;
                if (cb == null) {
                    return;
                }
                if (resultCode != Activity.RESULT_OK) {
                    cb.onCanceled();
                    return;
                }
                // Null data, or data with no Uri, is passed on as null.
                cb.onSelected(data != null ? data.getData() : null);
            }
        }
    }
}
