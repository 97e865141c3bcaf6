package com.pelverix.android.common.http.ssl;

import java.security.cert.X509Certificate;
import java.util.Collection;

/**
 * Hooks consulted by DefaultX509TrustManager. shouldCheck decides whether a peer chain is verified
 * at all; onPassed or onFailure then reports the outcome to every registered policy.
 */
public interface CertificateCheckPolicy {

    /**
     * callback if check failed
     *
     * @param certificateChain
     * @param caChains
     */
    void onFailure(X509Certificate[] certificateChain, Collection<X509Certificate[]> caChains);

    /**
     * callback if check passed
     *
     * @param certificateChain
     * @param caChains
     */
    void onPassed(X509Certificate[] certificateChain, Collection<X509Certificate[]> caChains);

    /**
     * check if the certificate chain should be verified
     *
     * @param certificateChain
     * @param caChains
     * @param domainWhitelist
     * @return true if the certificate chain should be verified, otherwise should't be verified
     */
    boolean shouldCheck(X509Certificate[] certificateChain, Collection<X509Certificate[]> caChains, String[] domainWhitelist);
}
