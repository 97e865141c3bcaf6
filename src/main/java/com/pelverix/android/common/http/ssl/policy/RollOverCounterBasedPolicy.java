/*
 * Skips certificate checks for a run of connections after a few have passed, rolling a counter
 * over to force a fresh check; any failure restarts the count.
 */
package com.pelverix.android.common.http.ssl.policy;

import com.pelverix.android.common.http.ssl.AbstractCertificateCheckPolicy;

import java.security.cert.X509Certificate;
import java.util.Collection;

public class RollOverCounterBasedPolicy extends AbstractCertificateCheckPolicy {
    public int avoidAfter = 3;
    /**
     * Computed once from avoidAfter's initial value, so 7 by default; assigning avoidAfter later
     * leaves it unchanged.
     */
    public int recheckAfter = avoidAfter * 2 + 1;

    private int count;

    public RollOverCounterBasedPolicy(String id){
        super(id);
    }

    public synchronized boolean shouldCheck(X509Certificate[] chain,
            Collection<X509Certificate[]> validCertificates,
            String[] authTypes) {
        boolean check;
        // With defaults, counts 0 to 2 check and 3 to 6 skip, so three passes are followed by four
        // skipped connections.
        if (count < avoidAfter || count >= recheckAfter) {
            check = true;
        } else {
            check = false;
        }
        if (!check) {
            // A skip counts as a pass so the counter reaches the rollover.
            onPassed(chain, validCertificates);
        }
        return check;
    }

    public synchronized void onFailure(X509Certificate[] chain,
            Collection<X509Certificate[]> validCertificates) {
        count = 0;
    }

    public synchronized void onPassed(X509Certificate[] chain,
            Collection<X509Certificate[]> validCertificates) {
        count++;
        if (count == recheckAfter) {
            count = 0;
        }
    }
}
