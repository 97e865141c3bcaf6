// Stand-in for the scanner's camera (a device; there is none here). Its preview is the picture of the
// image file it is given (setImageFile): each requested frame is that file, decoded, handed over on the
// main thread. With no file, no frame comes, as from a covered lens, until one is given.
package com.evrario.kfc.knight.mycenter.scancode.code.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class CameraManager {

    private static final long FRAME_INTERVAL_MS = 200;
    private static volatile String imageFile;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean open;

    public interface PreviewCallback {
        void onPreviewFrame(Bitmap frame);
    }

    /** The image file the camera sees from now on (null: nothing). */
    public static void setImageFile(String path) {
        imageFile = path;
    }

    public void openDriver() {
        open = true;
    }

    public void closeDriver() {
        open = false;
        handler.removeCallbacksAndMessages(null);
    }

    /** Hands the next frame to the callback at once, or as soon as the camera sees one. */
    public void requestPreviewFrame(final PreviewCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!open) {
                    return;
                }
                String path = imageFile;
                Bitmap frame = path == null ? null : decode(path);
                if (frame == null) {
                    handler.postDelayed(this, FRAME_INTERVAL_MS);
                } else {
                    callback.onPreviewFrame(frame);
                }
            }
        });
    }

    private static Bitmap decode(String path) {
        try {
            byte[] bytes = Files.readAllBytes(Paths.get(path));
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            return null;
        }
    }
}
