package com.evrario.kfc.knight;

import com.evrario.kfc.knight.stub.backend.BackendServer;
import com.pelverix.android.common.http.BackendHosts;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with the host's part: the backend stand-in starts on loopback and the app is pointed at
 * it (the knight.backend setting) before the app starts; tests reach the same server object.
 */
public class HostRunner extends RobolectricTestRunner {

    public static final BackendServer BACKEND = BackendServer.start(0);

    static {
        System.setProperty(BackendHosts.PROPERTY, BACKEND.baseUrl());
    }

    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(HostRunner.class)
                .doNotAcquirePackage(BackendServer.class.getPackage().getName())
                .build();
    }
}
