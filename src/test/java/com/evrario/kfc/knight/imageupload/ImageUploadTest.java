package com.evrario.kfc.knight.imageupload;

import static com.evrario.kfc.knight.HostRunner.BACKEND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.evrario.kfc.knight.Host;
import com.evrario.kfc.knight.HostRunner;
import com.evrario.kfc.knight.register.model.UploadPicModel;
import com.pelverix.android.common.image.upload.PicView;
import com.pelverix.android.common.image.upload.PicViewContainerFragment;
import com.pelverix.android.common.image.upload.PicViewStyle;
import com.pelverix.android.common.image.upload.PrimaryVision;
import com.pelverix.android.common.image.upload.R;
import com.pelverix.android.common.image.upload.SealedUri;
import com.pelverix.android.common.image.upload.view.PicViewContainer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

/** The image picker and uploader library as a caller screen uses it, uploading to the backend stand-in. */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ImageUploadTest.DeviceCamera.class)
public class ImageUploadTest {

    private static final String UPLOAD = "/d3api/d3/upload";

    private AppCompatActivity screen;
    private PicViewContainerFragment pictures;

    @Test
    public void aCameraAndAnAlbumPictureAreUploadedPreviewedAndOneRemoved() throws Exception {
        inAlbum(800, 600);
        openScreen(PrimaryVision.Camera);

        // The camera: the device makes the preview's surface, and the shutter gives a 1920x1080 frame.
        Host.onMain(() -> placeholder().performClick());
        SurfaceView surface = Host.waitFor(() -> screen.findViewById(R.id.surfaceview));
        Host.onMain(() -> {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
            return screen.findViewById(R.id.cameraBtn).performClick();
        });
        View next = screen.findViewById(R.id.tvNext);
        Host.waitFor(next::isEnabled);
        Host.onMain(next::performClick);
        Host.waitFor(() -> uploaded(0));

        // The album, through the camera screen's album entrance.
        Host.onMain(() -> placeholder().performClick());
        View albumEntrance = Host.waitFor(() -> {
            View entrance = screen.findViewById(R.id.albumEnterIv);
            return entrance != null && entrance.getVisibility() == View.VISIBLE ? entrance : null;
        });
        Host.onMain(albumEntrance::performClick);
        pickFromAlbum();
        Host.waitFor(() -> uploaded(1));

        // Both at the stand-in: the camera's frame scaled to fit 1200x900, the album's as it was.
        List<SealedUri> data = pictures.getDataList();
        assertEquals(2, data.size());
        assertStored(data.get(0), 1200, 675);
        assertStored(data.get(1), 800, 600);

        Host.onMain(() -> picView(1).performClick());
        TextView counter = Host.waitFor(() -> screen.findViewById(R.id.tvNumberOf));
        assertEquals("2/2", counter.getText().toString());
        Host.onMain(() -> screen.findViewById(R.id.ivBack).performClick());

        Host.onMain(() -> picView(0).findViewById(R.id.ivDelete).performClick());
        assertEquals(1, pictures.getDataList().size());
        assertEquals(data.get(1).getUri(), pictures.getDataList().get(0).getUri());
        assertTrue(placeholder().isShown());
    }

    @Test
    public void anUploadTheStandInRefusesOffersARetryThatUploads() throws Exception {
        inAlbum(640, 480);
        openScreen(PrimaryVision.Album);
        BACKEND.outage(UPLOAD, true);
        try {
            Host.onMain(() -> placeholder().performClick());
            pickFromAlbum();
            TextView progress = picView(0).findViewById(R.id.tvProgress);
            Host.waitFor(() -> screen.getString(R.string.click_to_retry).contentEquals(progress.getText()));
            assertEquals(PicView.PicStatus.FAIL, picView(0).getStatus());
        } finally {
            assertTrue(BACKEND.outage(UPLOAD, false) > 0);
        }
        Host.onMain(() -> picView(0).performClick());
        Host.waitFor(() -> uploaded(0));
        assertStored(pictures.getDataList().get(0), 640, 480);
    }

    @Test
    public void aShotWhoseFrameCannotBeReadLeavesTheCameraReadyForTheNext() throws Exception {
        openScreen(PrimaryVision.Camera);
        Host.onMain(() -> placeholder().performClick());
        SurfaceView surface = Host.waitFor(() -> screen.findViewById(R.id.surfaceview));
        DeviceCamera.unreadableFrames = 1;
        Host.onMain(() -> {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
            return screen.findViewById(R.id.cameraBtn).performClick();
        });
        // The unreadable shot's thumbnail goes, and the shutter takes the next.
        ViewGroup thumbnails = screen.findViewById(R.id.llPicWrapper);
        Host.waitFor(() -> thumbnails.getChildCount() == 0);
        Host.onMain(() -> screen.findViewById(R.id.cameraBtn).performClick());
        View next = screen.findViewById(R.id.tvNext);
        Host.waitFor(next::isEnabled);
        Host.onMain(next::performClick);
        Host.waitFor(() -> uploaded(0));
        assertEquals(1, pictures.getDataList().size());
    }

    /** A caller screen with the picture container, uploading to the stand-in's upload host. */
    private void openScreen(PrimaryVision vision) throws Exception {
        Host.cameraReady();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String savingPath = Files.createTempDirectory("pictures").toString();
        screen = Host.onMain(() -> Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        pictures = PicViewContainerFragment.Companion.newInstance(vision, true, Color.GREEN, new PicViewStyle.Normal(70, 70),
                BACKEND.baseUrl() + UPLOAD, "file", null, UploadPicModel.class, 5, false, null, 0, savingPath, null, null, null, null);
        Host.onMain(() -> {
            screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pictures).commitNow();
            return null;
        });
    }

    /** Ticks the album's one picture and confirms. */
    private void pickFromAlbum() throws Exception {
        View tick = Host.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return screen.findViewById(R.id.selectorIv);
        });
        Host.onMain(tick::performClick);
        Host.onMain(() -> screen.findViewById(R.id.commitBtnTv).performClick());
    }

    private View placeholder() {
        PicViewContainer row = pictures.getMPicViewContainer();
        return row.getChildAt(row.getChildCount() - 1);
    }

    private PicView picView(int i) {
        return pictures.getMPicViewContainer().getPicViewList().get(i);
    }

    private Boolean uploaded(int i) {
        return pictures.getMPicViewContainer().getPicViewCount() > i && picView(i).getStatus() == PicView.PicStatus.SUCCESS;
    }

    private static void assertStored(SealedUri picture, int width, int height) {
        String url = picture.getUri();
        assertTrue(url, url.startsWith(BACKEND.baseUrl() + "/files/"));
        byte[] bytes = BACKEND.uploadedFiles().get(url.substring(url.lastIndexOf('/') + 1)).bytes;
        Bitmap stored = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(width + "x" + height, stored.getWidth() + "x" + stored.getHeight());
    }

    /** One picture in the device's media store (Robolectric's media provider), with its file. */
    private static void inAlbum(int width, int height) throws Exception {
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "album.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri row = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        try (android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(row, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            file = new File(c.getString(0));
        }
        file.getParentFile().mkdirs();
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(width, height));
        }
    }

    private static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The device's back camera: its shutter gives a 1920x1080 JPEG frame (Robolectric's camera gives an empty one). */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /** Shots still to give an empty frame, as Robolectric's camera does. */
        static volatile int unreadableFrames;
        @RealObject private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            if (unreadableFrames > 0) {
                unreadableFrames--;
                jpeg.onPictureTaken(new byte[0], camera);
                return;
            }
            jpeg.onPictureTaken(jpeg(1920, 1080), camera);
        }
    }
}
