package com.evrario.kfc.knight;

import com.evrario.kfc.knight.stub.backend.BackendServer;
import com.pelverix.android.common.http.BackendHosts;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with the host's part: the backend stand-in starts on loopback and the app is pointed at
 * it (the knight.backend setting) before the app starts; tests reach the same server object.
 */
public class HostRunner extends RobolectricTestRunner {

    /**
     * Started once when the runner class loads, before any test's app, and shared by all tests.
     */
    public static final BackendServer BACKEND = BackendServer.start(0);

    static {
        // Set before any app starts, so the app reads BACKEND's address when it sets up its hosts.
        System.setProperty(BackendHosts.PROPERTY, BACKEND.baseUrl());
    }

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // HostRunner and the backend package stay outside Robolectric's sandbox loader, so every
        // sandbox sees the one server and the same BACKEND.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(HostRunner.class)
                .doNotAcquirePackage(BackendServer.class.getPackage().getName())
                .build();
    }

    /** Before the app is torn down, the screens the test left open close (Host.closeScreens, in the test's sandbox). */
    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            // Host is loaded through the test's sandbox class loader, so closeScreens works on the
            // same app classes and activities as the test.
            bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass("com.evrario.kfc.knight.Host")
                    .getMethod("closeScreens").invoke(null);
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace(); // a test that failed before keeps its own failure
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            // super.afterTest always runs, even when closing the screens failed.
            super.afterTest(method, bootstrappedMethod);
        }
    }
}
