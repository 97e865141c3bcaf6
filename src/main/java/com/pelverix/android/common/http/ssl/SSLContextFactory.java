/*
 * Builds a TLS SSLContext whose trust comes from the given certificate chains plus optional caller
 * trust managers. The four-argument method loads every certificate of the chains into an empty
 * in-memory KeyStore and derives the platform's default trust managers from it. It then puts the
 * caller's managers ahead of those in one list and wraps that list in a single X509TrustManager
 * that accepts a chain when any member accepts it. The three shorter overloads only pass null for
 * whichever managers they omit, and failures are logged and yield null rather than an exception.
 */
package com.pelverix.android.common.http.ssl;

import android.util.Log;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

public class SSLContextFactory {

    private static final String TAG = "SSLContextFactory";

    /**
     * Trusts only the given chains, with no caller trust managers and no key managers.
     */
    public static SSLContext generateSSLContext(X509CertificateChain[] certificateChains) {
        return generateSSLContext(certificateChains, null, null);
    }

    public static SSLContext generateSSLContext(X509CertificateChain[] certificateChains, X509TrustManager[] trustManagers) {
        return generateSSLContext(certificateChains, null, trustManagers);
    }

    public static SSLContext generateSSLContext(X509CertificateChain[] certificateChains, X509KeyManager[] keyManagers) {
        return generateSSLContext(certificateChains, keyManagers, null);
    }

    /**
     * Returns null when certificateChains is null; a null keyManagers makes SSLContext.init use
     * its default key managers.
     */
    public static SSLContext generateSSLContext(X509CertificateChain[] certificateChains, X509KeyManager[] keyManagers, X509TrustManager[] trustManagers) {
        if (certificateChains == null) {
            return null;
        }

        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            if (keyStore == null) {
                Log.e(TAG, "get keystore failed!");
                return null;
            }

            // Loading with a null stream initializes an empty store; setCertificateEntry throws
            // KeyStoreException on a store that was never loaded.
            keyStore.load(null);
            // The alias counter runs across all chains, so two chains of two certificates get
            // aliases "0" through "3" and never collide; null chains are skipped without using an
            // index.
            int index = 0;
            for (X509CertificateChain chain : certificateChains) {
                if (chain == null) {
                    continue;
                }
                for (X509Certificate certificate : chain.getChain()) {
                    keyStore.setCertificateEntry(String.valueOf(index), certificate);
                    ++index;
                }
            }
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The factory's trust managers treat exactly the certificates stored above as trust
            // anchors.
            trustManagerFactory.init(keyStore);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            if (sslContext == null) {
                Log.e(TAG, "get TLS context failed!");
                return null;
            }

            // Caller managers go first so they are consulted before the store-based ones; null
            // entries are kept here but skipped later by the instanceof checks.
            List<TrustManager> tList = new ArrayList<>();
            if (trustManagers != null) {
                for (X509TrustManager tm : trustManagers) {
                    tList.add(tm);
                }
            }
            TrustManager[] tms = trustManagerFactory.getTrustManagers();
            if (tms != null) {
                for (TrustManager tm : tms) {
                    tList.add(tm);
                }
            }

            // The context uses only the first X509TrustManager it is given, so the list is joined
            // into one that trusts a chain when any of them does.
            X509TrustManager anyOf = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    check(chain, authType, true);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    check(chain, authType, false);
                }

                // Tries each X509TrustManager in list order and returns on the first that accepts;
                // if the caller's manager rejects and the store-based one accepts, the chain is
                // trusted. If all reject, the last rejection is rethrown, and if the list holds no
                // X509TrustManager the placeholder exception is thrown.
                private void check(X509Certificate[] chain, String authType, boolean client) throws CertificateException {
                    CertificateException last = new CertificateException("no trust manager");
                    for (TrustManager tm : tList) {
                        if (!(tm instanceof X509TrustManager)) {
                            continue;
                        }
                        try {
                            if (client) {
                                ((X509TrustManager) tm).checkClientTrusted(chain, authType);
                            } else {
                                ((X509TrustManager) tm).checkServerTrusted(chain, authType);
                            }
                            return;
                        } catch (CertificateException e) {
                            last = e;
                        }
                    }
                    throw last;
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    // Concatenates the issuers of every member in list order, duplicates included.
                    List<X509Certificate> issuers = new ArrayList<>();
                    for (TrustManager tm : tList) {
                        if (tm instanceof X509TrustManager) {
                            for (X509Certificate issuer : ((X509TrustManager) tm).getAcceptedIssuers()) {
                                issuers.add(issuer);
                            }
                        }
                    }
                    return issuers.toArray(new X509Certificate[0]);
                }
            };
            // A fresh SecureRandom is given as the context's randomness source.
            sslContext.init(keyManagers, new TrustManager[]{anyOf}, new SecureRandom());

            return sslContext;
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (CertificateException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (KeyStoreException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (KeyManagementException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return null;
    }

}
