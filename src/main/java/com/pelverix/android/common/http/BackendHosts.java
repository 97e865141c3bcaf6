package com.pelverix.android.common.http;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

/**
 * The one setting "knight.backend" (a base URL): when set, every request goes there with its path and
 * query kept; when unset nothing changes.
 */
public final class BackendHosts {
    public static final String PROPERTY = "knight.backend";

    private BackendHosts() {
    }

    public static String map(String url) {
        String base = System.getProperty(PROPERTY);
        // An unset or empty property, or a null url, leaves the url unchanged.
        if (base == null || base.isEmpty() || url == null) return url;
        HttpUrl from = HttpUrl.parse(url.trim()), to = HttpUrl.parse(base);
        // A url that does not parse, or already points at the target host and port, is returned as
        // is, so the request is not rebuilt.
        if (from == null || to == null || (from.host().equals(to.host()) && from.port() == to.port())) return url;
        // Only scheme, host and port come from the base; any path in the base is ignored, and the
        // request's own path and query are kept.
        return from.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build().toString();
    }

    public static final Interceptor INTERCEPTOR = chain -> {
        Request request = chain.request();
        String url = request.url().toString(), mapped = map(url);
        // The request is rebuilt only when the url changed, with headers and body kept.
        return chain.proceed(mapped.equals(url) ? request : request.newBuilder().url(mapped).build());
    };
}
