/*
 * Gets the host of a URL string through Android's Uri parser.
 */
package com.pelverix.android.webcontainer;

import android.net.Uri;

public class URLTools {

    public static String getURLHost(String url) {
        String host = "";
        try {
            Uri uri = Uri.parse(url);
            host = uri.getHost();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Null when the URL has no host; empty only when parsing threw.
        return host;
    }

}
