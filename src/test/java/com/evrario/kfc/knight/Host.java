package com.evrario.kfc.knight;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowActivity;
import java.nio.file.Paths;
import java.io.OutputStream;
import java.io.FileOutputStream;
import java.io.File;
import android.provider.MediaStore;
import android.os.Environment;
import android.net.Uri;
import android.graphics.Bitmap;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.CheckBox;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import com.evrario.kfc.knight.home.HomeActivity;
import com.evrario.kfc.knight.login.LoginActivity;
import com.evrario.kfc.knight.login.view.CaptchaImageView;
import com.evrario.kfc.knight.login.view.LoginInputView;
import com.evrario.kfc.knight.managers.OrderListManager;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Work run on the app's main thread. The app's NeverCrash re-enters Looper.loop() on the main thread, so
 * the tests run as instrumentation tests do (robolectric.properties: INSTRUMENTATION_TEST), beside a
 * main thread that loops.
 */
public final class Host {

    /**
     * Static helpers only.
     */
    private Host() {
    }

    /**
     * Runs the call on the main thread, waits for it, then lets the main thread run what it queued. The call is posted
     * like any message (not through runOnMainSync, whose control task fails with "Runnable is not in the queue" when it
     * finds a pending frame's sync barrier ahead of it); the looping main thread runs it after that frame.
     */
    public static <T> T onMain(Callable<T> call) {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        Runnable run = () -> {
            try {
                result.set(call.call());
            } catch (Throwable e) {
                failure.set(e);
            } finally {
                done.countDown();
            }
        };
        // The call runs inline here: posting it and waiting would block the very thread that must
        // run it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run(); // called from a call already on the main thread
        } else {
            new Handler(Looper.getMainLooper()).post(run);
        }
        try {
            // 60 s bounds a stuck main thread. Failures of the call itself are rethrown below.
            if (!done.await(60, TimeUnit.SECONDS)) {
                throw new AssertionError("the main thread didn't run the call");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Errors such as failed assertions are rethrown unchanged so the test reports them as they
        // are. Other throwables are wrapped.
        if (failure.get() instanceof Error) {
            throw (Error) failure.get();
        }
        if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
        // What the call queued on the main looper runs before returning, so the caller sees its
        // effects.
        ShadowLooper.idleMainLooper();
        return result.get();
    }

    /** Lets the app's background work run until the condition, polled on the main thread, gives a value. */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        // 50 polls 200 ms apart give about 10 s plus the polls' own time. null and false mean not
        // yet; any other value is returned.
        for (int i = 0; i < 50; i++) {
            T value = onMain(condition);
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(200);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Logs an account of the backend stand-in in through LoginActivity (captcha and all) and starts the
     * HomeActivity that the login asks for; returns it.
     */
    public static HomeActivity logIn(String account, String password) throws Exception {
        LoginActivity login = onMain(() -> Robolectric.buildActivity(LoginActivity.class).setup().get());
        LoginInputView verify = login.findViewById(R.id.inputVerify);
        // Waits until the captcha view holds a token, then asks BACKEND for the code that belongs
        // to it.
        String captcha = waitFor(() -> {
            String token = ((CaptchaImageView) verify.findViewById(R.id.viewCaptcha)).getCaptchaToken();
            return token == null || token.isEmpty() ? null : HostRunner.BACKEND.captchaCode(token);
        });
        onMain(() -> {
            ((LoginInputView) login.findViewById(R.id.inputAccount)).etInput.setText(account);
            ((LoginInputView) login.findViewById(R.id.inputPassword)).etInput.setText(password);
            verify.etInput.setText(captcha);
            ((CheckBox) login.findViewById(R.id.agreementCb)).setChecked(true);
            return login.findViewById(R.id.btnLogin).performClick();
        });
        // getNextStartedActivity consumes each start, so starts of other screens are dropped until
        // the HomeActivity intent appears.
        Intent home = waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next == null || !HomeActivity.class.getName().equals(next.getComponent().getClassName()) ? null : next;
        });
        // The login only asks for HomeActivity, so the test builds it from that intent.
        return onMain(() -> Robolectric.buildActivity(HomeActivity.class, home).setup().get());
    }

    /** The device's position, as its location service reports it. */
    public static void deviceAt(double lat, double lng) {
        onMain(() -> {
            // Both location permissions are granted, so the app's location calls may read the fix
            // set below.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
            return null;
        });
    }

    /**
     * Closes the screens a test left open (HostRunner calls it after each test): an open screen stays among the app
     * managers' listeners (OrderListManager, RiderManager ...), and at a later test's data it would show its dialogs
     * on the finished test's windows. They are destroyed without being stopped: with no screen started, Home's
     * destroy is the app's exit, which shuts its thread pool, a static that only a new process would make anew.
     */
    public static void closeScreens() {
        onMain(() -> {
            Instrumentation app = InstrumentationRegistry.getInstrumentation();
            ActivityLifecycleMonitor monitor = ActivityLifecycleMonitorRegistry.getInstance();
            // Covers every stage an open screen may still be in. Resumed screens are paused first,
            // as Android pauses before it destroys.
            for (Stage stage : new Stage[] {Stage.RESUMED, Stage.PAUSED, Stage.STARTED, Stage.RESTARTED, Stage.STOPPED, Stage.CREATED}) {
                for (Activity screen : monitor.getActivitiesInStage(stage)) {
                    if (stage == Stage.RESUMED) {
                        app.callActivityOnPause(screen);
                    }
                    app.callActivityOnDestroy(screen);
                }
            }
            return null;
        });
        // An order list still on its way keeps OrderListManager busy for good: Robolectric drops the main thread's queue
        // between tests, and with it the reply that frees the manager (a real process never drops it). Let it arrive.
        try {
            // updating is a private field read by reflection. If it is renamed, this fails with an
            // AssertionError.
            Field updating = OrderListManager.class.getDeclaredField("updating");
            updating.setAccessible(true);
            AtomicBoolean busy = (AtomicBoolean) updating.get(OrderListManager.Companion.getInstance());
            // Up to 100 rounds of 100 ms (about 10 s), each letting the main thread handle the
            // reply.
            for (int i = 0; i < 100 && busy.get(); i++) {
                Thread.sleep(100);
                onMain(() -> null);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The device's camera may be used and its shared storage is mounted at java.io.tmpdir (the photos' folder). */
    public static void cameraReady() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Shared storage is then a real host folder that takePicture can write the photo into.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("java.io.tmpdir")));
    }

    /** The device camera: a picture into the file it is handed (under the shared storage of cameraReady), then OK. */
    public static void takePicture(Activity a) throws Exception {
        ShadowActivity.IntentForResult camera = Host.waitFor(() -> {
            ShadowActivity.IntentForResult next;
            // Drains the queued starts for a result and keeps only the image capture request.
            while ((next = shadowOf(a).getNextStartedActivityForResult()) != null) {
                if (MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction())) return next;
            }
            return null;
        });
        Uri target = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Host.onMain(() -> {
            // The output URI's path starts with "/external". The rest is the file's place under
            // the storage folder cameraReady set.
            File file = new File(System.getProperty("java.io.tmpdir"), target.getPath().substring("/external".length()));
            try (OutputStream out = new FileOutputStream(file)) {
                // A 1200 x 900 JPEG at quality 90 is written as the taken picture.
                Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // RESULT_OK goes back with no data intent, so the app reads the picture from the file
            // it named.
            shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
            return null;
        });
    }
}
