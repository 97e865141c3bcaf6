/*
 * Keeps one HttpEngine per non-empty key in a static map shared by all callers. Only the first
 * request for a key builds an engine; later calls return the cached engine and ignore their
 * builder.
 */
package com.pelverix.android.common.http;

import java.util.HashMap;
import java.util.Map;

public class HttpEngineManager {

    private static Map<String, HttpEngine> mEngineCache = new HashMap<>();

    public static synchronized HttpEngine getEngine(String key, HttpEngine.Builder builder) {
        if (key == null || key.length() == 0) {
            return null;
        }

        if (mEngineCache.get(key) != null) {
            return mEngineCache.get(key);
        }

        // A key with no cached engine and no builder yields null and caches nothing.
        if (builder == null) {
            return null;
        }

        HttpEngine engine = builder.build();

        mEngineCache.put(key, engine);

        return engine;
    }

}
