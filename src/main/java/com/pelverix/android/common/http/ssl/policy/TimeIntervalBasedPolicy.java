/*
 * Skips certificate checks while the last successful check is recent, forcing a check once the
 * interval has elapsed or after a failure.
 */
package com.pelverix.android.common.http.ssl.policy;

import com.pelverix.android.common.http.ssl.AbstractCertificateCheckPolicy;

import java.security.cert.X509Certificate;
import java.util.Collection;

public class TimeIntervalBasedPolicy extends AbstractCertificateCheckPolicy {
    /**
     * Milliseconds; 10 seconds by default.
     */
    public long afterTimeInterval = 10 * 1000L;

    private long lastTime = -1L;

    public TimeIntervalBasedPolicy(String id){
        super(id);
    }

    public synchronized boolean shouldCheck(X509Certificate[] chain,
            Collection<X509Certificate[]> validCertificates,
            String[] authTypes) {
        // -1 marks no recorded pass, so the first call and any call after onFailure always check.
        return lastTime == -1L
                || (System.currentTimeMillis() - lastTime) > afterTimeInterval;
    }

    public synchronized void onFailure(X509Certificate[] chain,
            Collection<X509Certificate[]> validCertificates) {
        lastTime = -1L;
    }

    public synchronized void onPassed(X509Certificate[] chain,
            Collection<X509Certificate[]> validCertificates) {
        lastTime = System.currentTimeMillis();
    }
}
