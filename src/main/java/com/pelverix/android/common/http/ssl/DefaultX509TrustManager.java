/*
 * Validates peer X.509 chains against a fixed set of pinned certificate chains supplied at
 * construction. Each constructor runs setup on every supplied chain, which checks that chain's own
 * signatures (and dates when enabled) and indexes each certificate by subject DN. On a handshake,
 * checkServerTrusted or checkClientTrusted passes the chain to check. check asks the registered
 * policies whether to verify, then runs verify: it checks the peer chain's own links, picks a
 * pinned chain through an issuer DN, and ties the peer chain to that pinned chain by one
 * signature. Policies are told of each pass or failure, and loose mode skips all of it.
 */
package com.pelverix.android.common.http.ssl;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

public class DefaultX509TrustManager implements X509TrustManager {

    /**
     * Links one pinned certificate to the whole pinned chain it came from, so a DN lookup also
     * yields the chain to search for issuers.
     */
    static class CertificateChainRelation {
        X509Certificate certificate;
        X509Certificate[] belongs;
    }

    /**
     * Keyed by the subject DN of every pinned certificate. setup rejects a DN already present,
     * even one from a different chain, so each DN maps to exactly one relation.
     */
    private Map<String, CertificateChainRelation> mDnRelationMapper = new HashMap<String, CertificateChainRelation>();
    /**
     * Every pinned chain as its own array, handed to policies as caChains. Arrays compare by
     * identity, so separately set-up chains are never merged.
     */
    private Set<X509Certificate[]> mCaChains = new HashSet<X509Certificate[]>();
    /**
     * Replaced on every setup call, so after construction it holds only the certificates of the
     * last chain set up.
     */
    private X509Certificate[] mAcceptedIssuers;
    /**
     * When true, both check methods return immediately, with no verification and no policy
     * callbacks.
     */
    private boolean mLooseMode = false;
    private Set<CertificateCheckPolicy> mPolicies = new HashSet<CertificateCheckPolicy>();
    /**
     * Null or empty lets every leaf pass the domain check in checkPeerChain.
     */
    private String[] mDomainWhitelist;
    private boolean mCheckDateValidation = true;

    /**
     * Throws on a null or empty collection. Chains are set up in iteration order, so a DN repeated
     * in a later chain aborts construction. Date checks inside setup use the default of true.
     */
    public DefaultX509TrustManager(Collection<X509CertificateChain> chains) throws CertificateException {
        if (chains == null || chains.size() == 0) {
            throw new CertificateException("invalid certification chains!");
        }

        for (X509CertificateChain chain : chains) {
            setup(chain);
        }
    }

    public DefaultX509TrustManager(Collection<X509CertificateChain> chains, String[] domainWhitelist) throws CertificateException {
        if (chains == null || chains.size() == 0) {
            throw new CertificateException("invalid certification chains!");
        }
        for (X509CertificateChain chain : chains) {
            setup(chain);
        }
        mDomainWhitelist = domainWhitelist;
    }

    public DefaultX509TrustManager(Collection<X509CertificateChain> chains, String[] domainWhitelist, boolean looseMode) throws CertificateException {
        if (chains == null || chains.size() == 0) {
            throw new CertificateException("invalid certification chains!");
        }
        for (X509CertificateChain chain : chains) {
            setup(chain);
        }
        mDomainWhitelist = domainWhitelist;
        mLooseMode = looseMode;
    }

    /**
     * Unlike the two- and three-argument forms, this one sets mCheckDateValidation before setup
     * runs. Passing false therefore also skips the date checks on the pinned chains themselves.
     */
    public DefaultX509TrustManager(Collection<X509CertificateChain> chains, String[] domainWhitelist, boolean looseMode, boolean checkDateValidation) throws CertificateException {
        if (chains == null || chains.size() == 0) {
            throw new CertificateException("invalid certification chains!");
        }
        mDomainWhitelist = domainWhitelist;
        mLooseMode = looseMode;
        mCheckDateValidation = checkDateValidation;
        for (X509CertificateChain chain : chains) {
            setup(chain);
        }
    }

    /**
     * Array forms behave the same as the matching collection forms, including where the date flag
     * is set relative to setup.
     */
    public DefaultX509TrustManager(X509CertificateChain[] chains) throws CertificateException {
        if (chains == null || chains.length == 0) {
            throw new CertificateException("invalid certification chains!");
        }

        for (X509CertificateChain chain : chains) {
            setup(chain);
        }
    }

    public DefaultX509TrustManager(X509CertificateChain[] chains, String[] domainWhitelist) throws CertificateException {
        if (chains == null || chains.length == 0) {
            throw new CertificateException("invalid certification chains!");
        }
        for (X509CertificateChain chain : chains) {
            setup(chain);
        }
        mDomainWhitelist = domainWhitelist;
    }

    public DefaultX509TrustManager(X509CertificateChain[] chains, String[] domainWhitelist, boolean looseMode) throws CertificateException {
        if (chains == null || chains.length == 0) {
            throw new CertificateException("invalid certification chains!");
        }
        for (X509CertificateChain chain : chains) {
            setup(chain);
        }
        mDomainWhitelist = domainWhitelist;
        mLooseMode = looseMode;
    }

    public DefaultX509TrustManager(X509CertificateChain[] chains, String[] domainWhitelist, boolean looseMode, boolean checkDateValidation) throws CertificateException {
        if (chains == null || chains.length == 0) {
            throw new CertificateException("invalid certification chains!");
        }
        mDomainWhitelist = domainWhitelist;
        mLooseMode = looseMode;
        mCheckDateValidation = checkDateValidation;
        for (X509CertificateChain chain : chains) {
            setup(chain);
        }
    }

    /**
     * Copies the chain into an array and validates its internal signatures with checkChain. Any
     * failure there, such as a SignatureException, is rethrown as a CertificateException that
     * keeps only the message.
     */
    private void setup(X509CertificateChain chain) throws CertificateException {
        X509Certificate[] certs = chain.getChain().toArray(new X509Certificate[0]);
        if (certs.length == 0) {
            throw new CertificateException("empty chain!");
        }

        try {
            checkChain(certs);
        } catch (Exception e) {
            throw new CertificateException(e.getMessage());
        }

        Set<X509Certificate> certificateSet = new HashSet<X509Certificate>();
        for (X509Certificate certificate : certs) {
            X500Principal principal = certificate.getSubjectX500Principal();
            if (principal == null) {
                throw new CertificateException("invalid certificate, can't find principal:" + certificate);
            }
            String dn = principal.getName();
            if (dn == null || dn.length() == 0) {
                throw new CertificateException("invalid certificate: can't find principal DN" + certificate);
            }
            // DNs must be unique across all pinned chains; otherwise one DN would map to two
            // different chains.
            if (mDnRelationMapper.containsKey(dn)) {
                throw new CertificateException("duplicate certificate: " + certificate);
            }

            CertificateChainRelation relation = new CertificateChainRelation();
            relation.certificate = certificate;
            relation.belongs = certs;
            mDnRelationMapper.put(dn, relation);
            certificateSet.add(certificate);
        }
        // The HashSet drops repeated certificates within this chain before the array is built.
        mAcceptedIssuers = certificateSet.toArray(new X509Certificate[0]);
        mCaChains.add(certs);
    }

    /**
     * Returns the internal set itself, so additions or removals through it change which policies
     * later checks consult.
     */
    public Collection<CertificateCheckPolicy> getPolicies() {
        return this.mPolicies;
    }

    /**
     * A HashSet add keeps an existing equal element. Removing first makes the new instance replace
     * an equal policy already registered.
     */
    public void addPolicy(CertificateCheckPolicy policy) {
        if (policy != null) {
            mPolicies.remove(policy);
            mPolicies.add(policy);
        }
    }

    /**
     * Affects verifyCertificate on later handshakes only; chains already set up are not rechecked.
     */
    public void setCheckDateValidation(boolean validation) {
        this.mCheckDateValidation = validation;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Returns before the null check, so in loose mode even a null or empty chain is accepted.
        if (mLooseMode) {
            return;
        }

        if (chain == null || chain.length == 0) {
            throw new CertificateException("no certificate received!");
        }

        check(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (mLooseMode) {
            return;
        }

        if (chain == null || chain.length == 0) {
            throw new CertificateException("no certificate received!");
        }

        check(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return mAcceptedIssuers;
    }

    /**
     * When no policy asks for a check, the chain is accepted silently and no callback fires. Any
     * exception from verify triggers onFailure on every policy before being rethrown as a
     * CertificateException.
     */
    private void check(X509Certificate[] certChain, String authType) throws CertificateException {
        if (!shouldCheck(certChain, mCaChains)) {
            return;
        }

        try {
            verify(certChain, authType);
        } catch (Exception e) {
            failure(certChain, mCaChains);
            throw new CertificateException(e.getMessage());
        }

        passed(certChain, mCaChains);
    }

    /**
     * With no policies registered, every chain is checked. Otherwise one policy returning true is
     * enough, and each policy also receives mDomainWhitelist.
     */
    private boolean shouldCheck(X509Certificate[] certificateChain, Collection<X509Certificate[]> caChains) {
        if (mPolicies.size() == 0) {
            return true;
        }

        for (CertificateCheckPolicy policy : mPolicies) {
            if (policy.shouldCheck(certificateChain, caChains, mDomainWhitelist)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Notifies every registered policy, including those whose shouldCheck returned false.
     */
    private void failure(X509Certificate[] certificateChain, Collection<X509Certificate[]> caChains) {
        for (CertificateCheckPolicy policy : mPolicies) {
            policy.onFailure(certificateChain, caChains);
        }
    }

    private void passed(X509Certificate[] certificateChain, Collection<X509Certificate[]> caChains) {
        for (CertificateCheckPolicy policy : mPolicies) {
            policy.onPassed(certificateChain, caChains);
        }
    }

    /**
     * Example: for a peer chain [leaf, intermediate] whose intermediate's issuer DN equals a
     * pinned root's subject DN, i=1 finds the root in the map and selects its chain. A
     * single-certificate chain [leaf] passes only if the leaf's issuer DN is itself pinned.
     */
    private void verify(X509Certificate[] peerChain, String authType) throws CertificateException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchProviderException, SignatureException {
        // Runs first, so an expired or badly linked peer chain fails before any pinned chain is
        // looked up.
        checkChain(peerChain);

        X509Certificate[] caChain = null;
        // Walks from the end nearest the root, so the pinned chain is chosen by the topmost peer
        // certificate whose issuer is known.
        for (int i = peerChain.length - 1; i >= 0; --i) {
            X509Certificate certificate = peerChain[i];
            X500Principal principal = certificate.getIssuerX500Principal();
            if (principal == null) {
                throw new CertificateException("Can't find issuer");
            }
            String dn = principal.getName();
            if (dn == null || dn.length() == 0) {
                throw new CertificateException("Can't find issuer DN");
            }
            // The map is keyed by subject DN, so this matches a peer certificate's issuer against
            // pinned subjects.
            if (mDnRelationMapper.containsKey(dn)) {
                CertificateChainRelation chainRelation = mDnRelationMapper.get(dn);
                if (chainRelation == null) {
                    throw new CertificateException("Certificate relation error!");
                }
                caChain = chainRelation.belongs;
                break;
            }
        }

        if (caChain == null) {
            throw new CertificateException("Can't find issuer CA chain");
        }
        checkPeerChain(peerChain, caChain);

    }

    /**
     * Walks from the last certificate to the first, checking each one's dates and whether it is
     * signed by the next one up. Example with [leaf, intermediate, root]: i=2 checks only root's
     * dates; i=1 checks intermediate's dates and verifies it against root; i=0 checks leaf's dates
     * and verifies it against intermediate.
     */
    private void checkChain(X509Certificate[] chain) throws CertificateException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, SignatureException {
        for (int i = chain.length - 1; i >= 0; --i) {
            verifyCertificate(chain[i]);
            if (i < chain.length - 1) {
                verifyCertificateSign(chain[i], chain[i + 1]);
            }
        }
    }

    private void checkPeerChain(X509Certificate[] chain, X509Certificate[] caChain)
            throws CertificateException, NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException, SignatureException {

        // Only chain[0], the leaf, is matched against the whitelist.
        if (!isDomainInWhiteList(chain[0])) {
            throw new CertificateException("domain not in whitelist!");
        }

        // The usual case: the peer chain's last certificate was issued by a certificate in the
        // selected pinned chain.
        X509Certificate root = chain[chain.length - 1];
        X509Certificate issuer = findIssuerCertificate(root, caChain);
        // Fallback: scan from the leaf upward and verify the first peer certificate whose issuer
        // DN matches a subject in caChain. Example: for [leaf, intermediate, root'] where root' is
        // not pinned but intermediate's issuer is, intermediate is verified against that pinned
        // certificate.
        if (issuer == null) {
            X509Certificate signedCertificate = null;
            X509Certificate issuerCertificate = null;
            for (X509Certificate certificate : chain) {
                issuerCertificate = findIssuerCertificate(certificate, caChain);
                if (issuerCertificate != null) {
                    signedCertificate = certificate;
                    break;
                }
            }

            if (signedCertificate == null || issuerCertificate == null) {
                throw new CertificateException("Can't check peer certificate chain, because there was no root CA certificate!");
            }

            verifyCertificateSign(signedCertificate, issuerCertificate);
        } else {
            verifyCertificateSign(root, issuer);
        }
    }

    /**
     * A match against any one whitelisted domain is enough. The matching rule itself is
     * CertificateUtil.isCertificateDNSMatches.
     */
    private boolean isDomainInWhiteList(X509Certificate certificate) {
        if (mDomainWhitelist == null || mDomainWhitelist.length == 0) {
            return true;
        }

        for (String domain : mDomainWhitelist) {
            if (CertificateUtil.isCertificateDNSMatches(certificate, domain)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches by exact string equality of getName() output, the RFC 2253 form. Returns the first
     * certificate in array order whose subject equals the child's issuer, or null when there is
     * none or the child has no issuer name.
     */
    private X509Certificate findIssuerCertificate(X509Certificate child, X509Certificate[] certificateChain) {
        if (certificateChain == null) {
            return null;
        }

        X500Principal principal = child.getIssuerX500Principal();
        if (principal == null) {
            return null;
        }

        String dn = principal.getName();
        if (dn == null) {
            return null;
        }

        X509Certificate issuerCertificate = null;
        for (X509Certificate certificate : certificateChain) {
            X500Principal subjectPrincipal = certificate.getSubjectX500Principal();
            if (subjectPrincipal == null) {
                continue;
            }

            String subject = subjectPrincipal.getName();
            if (subject == null) {
                continue;
            }

            if (dn.equals(subject)) {
                issuerCertificate = certificate;
                break;
            }
        }

        return issuerCertificate;
    }

    /**
     * checkValidity throws CertificateExpiredException or CertificateNotYetValidException, both
     * CertificateException subclasses, when the current time is outside the certificate's validity
     * window. When the flag is false, dates are ignored entirely.
     */
    private void verifyCertificate(X509Certificate certificate) throws CertificateException {
        if (mCheckDateValidation) {
            certificate.checkValidity();
            certificate.checkValidity(new Date());
        }
    }

    /**
     * X509Certificate.verify throws SignatureException if child was not signed with the private
     * key matching issuer's public key.
     */
    private void verifyCertificateSign(X509Certificate child, X509Certificate issuer) throws CertificateException, NoSuchProviderException, NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        child.verify(issuer.getPublicKey());
    }
}
