/*
 * Pulls host identity out of X.509 certificates and compares it with a hostname. getCommonName
 * scans the subject's distinguished-name text for a CN value. isCertificateDNSMatches collects the
 * DNS-type subject alternative names through getAlternativeDNSNames and tests each one with
 * isDnsMatches, which compares pattern and hostname backward from their last characters. All
 * methods are static, share no state, and return null or false when input is missing.
 */
package com.pelverix.android.common.http.ssl;

import android.util.Log;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

public class CertificateUtil {

    private static final String TAG = "CertificateUtil";
    /**
     * The general-name tag that getSubjectAlternativeNames reports, as an Integer in each entry's
     * first element, for DNS names.
     */
    private static final int ALTER_NAME_TYPE_DNS = 2;

    /**
     * Retrieve common name ("CN" attribute) from subject
     *
     * @param certificate
     * @return null if failed, otherwise CN string will be returned
     */
    public static String getCommonName(X509Certificate certificate) {
        if (certificate == null) {
            return null;
        }

        X500Principal subjectPrincipal = certificate.getSubjectX500Principal();
        if (subjectPrincipal == null) {
            return null;
        }

        String subject = subjectPrincipal.getName();
        if (subject == null || subject.length() == 0) {
            return null;
        }

        // For "CN=host.example,O=Org" the key is 0, so the scan below starts at index 3, just past
        // "CN=", stops at the comma, and returns "host.example".
        int key = subject.indexOf("CN");
        // At least one character must follow the three-character "CN=" prefix, so a subject of
        // just "CN=" returns null.
        if (key < 0 || key >= subject.length() || key + 3 >= subject.length()) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        for (int i = key + 3; i < subject.length(); ++i) {
            char ch = subject.charAt(i);
            if (ch == ',') {
                break;
            }

            sb.append(ch);
        }

        return sb.toString();
    }

    /**
     * Check if DNS specified by certificate equals to hostname(including wildcard)
     *
     * @param certificate
     * @param hostname
     * @return true if hostname equals to any SAN DNS Name
     */
    public static boolean isCertificateDNSMatches(X509Certificate certificate, String hostname) {
        // Both a null set (no alternative names, or a parsing failure) and an empty set give
        // false.
        Set<String> dnsSet = getAlternativeDNSNames(certificate);
        if (dnsSet == null || dnsSet.size() == 0) {
            return false;
        }

        for (String alias : dnsSet) {
            if (isDnsMatches(alias, hostname)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Get DNS names from certificate.
     *
     * @param certificate
     * @return dns names list
     */
    public static Set<String> getAlternativeDNSNames(X509Certificate certificate) {
        if (certificate == null) {
            return null;
        }

        try {
            final Collection<List<?>> alternativeNames = certificate.getSubjectAlternativeNames();
            if (alternativeNames == null) {
                return null;
            }

            Set<String> dnsSet = new HashSet<>();
            for (List<?> alternativeName : alternativeNames) {
                // Each entry is a [type, value] list, and equals compares against the autoboxed
                // Integer 2. Only String values are kept, and duplicates collapse in the HashSet.
                if (alternativeName != null && alternativeName.size() > 1
                        && alternativeName.get(0).equals(ALTER_NAME_TYPE_DNS)) {
                    Object alternativeNameObject = alternativeName.get(1);
                    if (alternativeNameObject instanceof String) {
                        String dnsString = (String) alternativeNameObject;
                        dnsSet.add(dnsString);
                    }
                }
            }

            return dnsSet;
        } catch (CertificateParsingException e) {
            // A parsing failure is logged and then falls through to return null, the same result
            // as a certificate with no alternative names.
            Log.e(TAG, e.getMessage(), e);
        }

        return null;
    }

    /**
     * Check if DNS pattern equals to hostname(including wildcard)
     *
     * @param aliasPattern
     * @param hostname
     * @return true if aliasPattern equals to hostname, otherwise return false
     */
    public static boolean isDnsMatches(String aliasPattern, String hostname) {
        if (aliasPattern == null || aliasPattern.length() == 0 || hostname == null || hostname.length() == 0) {
            return false;
        }

        char[] aliasChars = aliasPattern.toCharArray();
        char[] hostChars = hostname.toCharArray();

        int aliasIndex, hostIndex;
        // The loop steps through both arrays from their ends toward the start, one character at a
        // time in each.
        for (aliasIndex = 0, hostIndex = 0; aliasIndex < aliasChars.length && hostIndex < hostChars.length; ++aliasIndex, ++hostIndex) {
            char alias = aliasChars[aliasChars.length - 1 - aliasIndex];
            char host = hostChars[hostChars.length - 1 - hostIndex];
            if (alias != host) {
                // At the first mismatch the result is true only if the pattern has '*' there, so
                // any remaining host characters are accepted. For example, "*.example.com" against
                // "a.b.example.com" matches on ".example.com", then meets '*' against 'b' and
                // returns true.
                return alias == '*';
            } else if (alias == '*') {
                return true;
            }
        }

        return aliasIndex == aliasChars.length && hostIndex == hostChars.length;
    }
}
