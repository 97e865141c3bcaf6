package com.evrario.kfc.knight;

import androidx.test.platform.app.InstrumentationRegistry;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import org.robolectric.shadows.ShadowLooper;

/**
 * Work run on the app's main thread. The app's NeverCrash re-enters Looper.loop() on the main thread, so
 * the tests run as instrumentation tests do (robolectric.properties: INSTRUMENTATION_TEST), beside a
 * main thread that loops.
 */
public final class Host {

    private Host() {
    }

    /** Runs the call on the main thread, waits for it, then lets the main thread run what it queued. */
    public static <T> T onMain(Callable<T> call) {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        InstrumentationRegistry.getInstrumentation().runOnMainSync(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
        ShadowLooper.idleMainLooper();
        return result.get();
    }
}
