package com.evrario.kfc.knight;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on its host, Robolectric (README: "Start the app"): the backend stand-in on loopback,
 * the app built from its manifest, its launcher activity, then each activity the app's own code starts;
 * prints where it arrived with its visible texts and saves a screenshot under target/.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    static {
        // Printed once when the class loads, so the log shows which loopback address the app was
        // pointed at.
        System.out.println("Backend stand-in: " + HostRunner.BACKEND.baseUrl());
    }

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        // At most five screens are followed, so a screen that keeps starting another can't loop
        // forever. The walk stops when nothing new was started.
        for (int i = 0; intent != null && i < 5; i++) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Intent start = intent;
            // Each screen is built on the main thread, where the app's UI work runs.
            activity = Host.onMain(() -> Robolectric.buildActivity(type, start).setup().get());
            // This is the screen the one just built asked to start, if any. null ends the walk.
            intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The app's background work (the captcha image, say) ends on the main thread, as on a device.
        for (int i = 0; i < 10; i++) {
            // Ten rounds of 300 ms give that work about three seconds, and each round lets the
            // main thread run what it posted.
            Thread.sleep(300);
            Host.onMain(() -> null);
        }
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Reached: " + activity.getClass().getName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        // The bitmap has the decor view's size: for w360dp-h640dp at xhdpi (2x), up to 720 x 1280
        // px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", "start-screen.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // Views that are invisible or gone are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.getText().length() > 0) {
                texts.add(textView.getText().toString());
            } else if (view instanceof EditText && textView.getHint() != null) {
                texts.add("[" + textView.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
