package com.pelverix.android.common.routes;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

/**
 * Turns a scheme-prefixed URI string into a route target.
 */
public class Router  {

    private static final String TAG = "Router";

    /**
     * Returns null for the RN and FLUTTER schemes; throws for a null, scheme-less or unsupported
     * URI.
     */
    public static URIRouteTarget getTarget(String uri) throws RouteException {
        if (uri == null) {
            throw new RouteException(RouteException.Error.URI_IS_NULL);
        }

        try {
            Uri uriRoute = Uri.parse(uri);
            String scheme = uriRoute.getScheme();
            if (scheme == null) {
                throw new RouteException(RouteException.Error.URI_INVALID);
            }
            //获取 target
            if (RouterDefinition.Scheme.NATIVE.equalsIgnoreCase(scheme)) {
                URIRouteTarget target = new URIRouteTarget();
                target.scheme = scheme;
                target.appId = uriRoute.getHost();
                String path = uriRoute.getPath();
                if (path != null) {
                    // A leading "/" makes arr[0] empty, so "/m/p/q" splits to ["", "m", "p", "q"].
                    String[] arr = path.split("/");   //查看是否要拆分的长度
                    if (arr.length > 2) {
                        target.moduleId = arr[1];
                        // Example: "/m/p/q" gives moduleId "m" and pagePath "/p/q"; a single
                        // segment "/p" leaves moduleId null.
                        target.pagePath = path.substring(target.moduleId.length() + 1);
                    } else if (arr.length == 2) {
                        target.pagePath = "/" + arr[1];
                    }
                }

                // Parameters in the fragment after "?" are merged in after the query, so they
                // overwrite query keys with the same name.
                parseQuery(uriRoute.getEncodedQuery(), target.params);
                String fragment = uriRoute.getEncodedFragment();
                if (fragment != null && fragment.contains("?")) {
                    if (!fragment.endsWith("?")) {
                        parseQuery(fragment.substring(fragment.indexOf("?") + 1), target.params);
                    }
                }

                return target;
            } else if (RouterDefinition.Scheme.RN.equalsIgnoreCase(scheme)) {
                return null;
            } else if (RouterDefinition.Scheme.H5.equalsIgnoreCase(scheme)) {
                URIRouteTarget target = new URIRouteTarget();
                target.scheme = scheme;
                try {
                    target.url = uri.substring((scheme + "://").length());
                    if (!TextUtils.isEmpty(target.url)) {
                        Uri uuri = Uri.parse(target.url);
                        parseQuery(uuri.getEncodedQuery(), target.params);
                        String fragment = uuri.getEncodedFragment(); //获取片段
                        if (fragment != null && fragment.contains("?")) {
                            if (!fragment.endsWith("?")) {
                                parseQuery(fragment.substring(fragment.indexOf("?") + 1), target.params);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                return target;
            } else if (RouterDefinition.Scheme.FLUTTER.equalsIgnoreCase(scheme)) {
                return null;
            }
            throw new RouteException(RouteException.Error.SCHEME_NOT_SUPPORTED);
        } catch (RouteException e) {
            throw e;
        } catch (Exception e) {
            throw new RouteException(RouteException.Error.URI_INVALID);
        }
    }


    /**
     * Pairs without a value after "=" are skipped. Only the text between the first and second "="
     * is kept as the value. Later duplicate keys overwrite earlier ones.
     */
    private static void parseQuery(String queryString, Map<String, String> params) {
        if (queryString != null) {
            String[] arr = queryString.split("&");
            if (arr != null) {
                for (String q : arr) {
                    String[] v = q.split("=");
                    if (v != null && v.length > 1) {
                        try {
                            params.put(v[0], URLDecoder.decode(v[1], "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                }
            }
        }

    }
}
