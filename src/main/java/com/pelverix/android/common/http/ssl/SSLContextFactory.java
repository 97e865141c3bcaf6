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
     * Returns null for a null array or on any failure, which is logged; null chain entries are
     * skipped.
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

            // Loading with null initializes an empty keystore, which setCertificateEntry requires.
            keyStore.load(null);
            int index = 0;
            for (X509CertificateChain chain : certificateChains) {
                if (chain == null) {
                    continue;
                }
                for (X509Certificate certificate : chain.getChain()) {
                    // Aliases come from one counter shared by all chains ("0", "1", ...), so
                    // entries from different chains never overwrite each other.
                    keyStore.setCertificateEntry(String.valueOf(index), certificate);
                    ++index;
                }
            }
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            if (sslContext == null) {
                Log.e(TAG, "get TLS context failed!");
                return null;
            }

            // SSLContext uses only the first X509TrustManager in the array, so caller-supplied
            // managers, added first, take precedence over the one built from the keystore.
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

            sslContext.init(keyManagers, tList.toArray(new TrustManager[0]), new SecureRandom());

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
