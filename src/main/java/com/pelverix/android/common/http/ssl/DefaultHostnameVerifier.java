/*
 * Rejects a null or empty hostname or a null session outright, and otherwise defers to whatever
 * default hostname verifier HttpsURLConnection reports at the time of each call.
 */
package com.pelverix.android.common.http.ssl;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * This HostnameVerifier bases on HttpsURLConnection.getDefaultHostnameVerifier()
 *
 */
public class DefaultHostnameVerifier implements HostnameVerifier {

    private static final String TAG = "DefaultHostnameVerifier";

    @Override
    public boolean verify(String hostname, SSLSession session) {
        if (hostname == null || hostname.length() == 0 || session == null) {
            return false;
        }

        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
