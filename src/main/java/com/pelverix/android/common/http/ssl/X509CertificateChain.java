/*
 * Reads X.509 certificates from file paths, File objects or app assets into one ordered list,
 * parsing each source with a shared X.509 CertificateFactory. Each public load method checks its
 * inputs, then passes every source to a private loadCertificate overload that parses all
 * certificates in it and rejects the whole source if any entry is not X.509. Results are appended
 * source by source, so the list keeps input order. A blank entry, missing file, parse error or
 * asset read error makes the load method return null rather than a partial chain.
 */
package com.pelverix.android.common.http.ssl;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class X509CertificateChain {
    private static final String TAG = "X509CertificateChain";
    /**
     * Certificates from every source in the order given; getChain returns this list itself, so
     * changing the returned list changes the chain.
     */
    private final List<X509Certificate> CHAIN = new LinkedList<X509Certificate>();

    /**
     * Private so instances come only from the static load methods.
     */
    private X509CertificateChain() {
        super();
    }

    public static X509CertificateChain load(final String[] paths) {
        X509CertificateChain CHAIN = null;

        // A null or empty array yields null, not an empty chain.
        if (paths != null && paths.length != 0) {
            CHAIN = new X509CertificateChain();
        } else {
            return null;
        }

        try {
            // One factory serves every path; if the X.509 type is unavailable, the catch below
            // logs and the method returns the still-empty chain instead of null.
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            List<X509Certificate> tempList = null;
            for (String path : paths) {
                // One blank entry aborts the whole load and discards certificates already read,
                // e.g. {"a.pem", ""} returns null even if a.pem parsed.
                if (path == null || path.length() == 0) {
                    return null;
                }
                tempList = loadCertificate(cf, path);
                // Null means the file was missing, not a regular file, unparseable or held a
                // non-X.509 certificate.
                if (tempList == null) {
                    return null;
                } else {
                    CHAIN.CHAIN.addAll(tempList);
                }
            }
        } catch (CertificateException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return CHAIN;
    }

    public static X509CertificateChain load(final File[] files) {
        X509CertificateChain CHAIN = null;

        if (files != null && files.length != 0) {
            CHAIN = new X509CertificateChain();
        } else {
            return null;
        }

        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            List<X509Certificate> tempList = null;
            for (File file : files) {
                // A null element aborts the load, as a blank path does in the String overload.
                if (file == null) {
                    return null;
                }
                tempList = loadCertificate(cf, file);
                if (tempList == null) {
                    return null;
                } else {
                    CHAIN.CHAIN.addAll(tempList);
                }
            }
        } catch (CertificateException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return CHAIN;
    }

    public static X509CertificateChain loadFromAssets(final Context context,
            final String[] files) {
        X509CertificateChain CHAIN = null;

        if (context != null && files != null && files.length != 0) {
            CHAIN = new X509CertificateChain();
        } else {
            return null;
        }

        // Declared outside the loop so the finally below can close the stream opened for the
        // current asset.
        InputStream inputStream = null;

        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            List<X509Certificate> tempList = null;
            for (String file : files) {
                if (file == null || file.length() == 0) {
                    return null;
                }
                try {
                    inputStream = context.getAssets().open(file);
                    tempList = loadCertificate(cf, inputStream);
                    if (tempList == null) {
                        return null;
                    } else {
                        CHAIN.CHAIN.addAll(tempList);
                    }
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                    return null;
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                }
            }
        } catch (CertificateException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return CHAIN;
    }

    /**
     * Converts the path to a File and defers to the File overload, which does the existence
     * checks.
     */
    private static List<X509Certificate> loadCertificate(final CertificateFactory cf,
            final String path) {
        if (cf == null || path == null || path.length() == 0) {
            return null;
        }
        return loadCertificate(cf, new File(path));
    }

    private static List<X509Certificate> loadCertificate(final CertificateFactory cf,
            final File file) {
        // Missing paths and directories are rejected before opening, so they return null without
        // logging.
        if (cf == null || file == null || !file.exists() || !file.isFile()) {
            return null;
        }

        Collection<? extends Certificate> certificates = null;
        InputStream inputStream = null;
        List<X509Certificate> chain = null;

        try {
            inputStream = new FileInputStream(file);
            // generateCertificates reads every certificate in the stream, so one file can
            // contribute a whole chain.
            certificates = cf.generateCertificates(inputStream);
            if (certificates != null) {
                chain = new LinkedList<X509Certificate>();
                for (Certificate certificate : certificates) {
                    // A single non-X.509 entry rejects the whole file rather than being skipped.
                    if (certificate instanceof X509Certificate) {
                        chain.add((X509Certificate) certificate);
                    } else {
                        return null;
                    }
                }
                return chain;
            } else {
                return null;
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
        } catch (CertificateException e) {
            Log.e(TAG, e.getMessage(), e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }

        // Reached only after an exception was caught and logged above; the finally has already
        // closed the stream.
        return null;
    }

    /**
     * Same parsing as the File overload, but the caller owns the stream and closes it.
     */
    private static List<X509Certificate> loadCertificate(final CertificateFactory cf,
            final InputStream is) {
        if (cf == null || is == null) {
            return null;
        }

        Collection<? extends Certificate> certificates = null;
        List<X509Certificate> chain = null;

        try {
            certificates = cf.generateCertificates(is);
            if (certificates != null) {
                chain = new LinkedList<X509Certificate>();
                for (Certificate certificate : certificates) {
                    if (certificate instanceof X509Certificate) {
                        chain.add((X509Certificate) certificate);
                    } else {
                        return null;
                    }
                }
                return chain;
            } else {
                return null;
            }
        } catch (CertificateException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return null;
    }

    public List<X509Certificate> getChain() {
        return CHAIN;
    }
}
