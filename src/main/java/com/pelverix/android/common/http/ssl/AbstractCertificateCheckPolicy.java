package com.pelverix.android.common.http.ssl;

/**
 * A certificate check policy known by its id; the policies decide when a chain is checked.
 */
public abstract class AbstractCertificateCheckPolicy implements CertificateCheckPolicy {

    /**
     * Public and final, so a policy's id is fixed once built.
     */
    public final String id;

    protected AbstractCertificateCheckPolicy(String id) {
        this.id = id;
    }
}
