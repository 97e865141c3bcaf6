/*
 * Adapts the generic HTTP bridge to this app: it supplies session and device fields for form
 * posts, limits those fields to two base URLs, and stores cookies in the shared
 * PersistentCookieStore. The base class calls these hooks once per request, so every value is read
 * fresh each time.
 */
package com.pelverix.cordova.plugin.http;

import android.os.Build;
import android.util.Log;

import com.baidu.a.a.c.a_2;
import com.evrario.kfc.knight.KFCKnightApplication;
import com.evrario.kfc.knight.DeviceInfo2;
import com.evrario.kfc.knight.net.CookiesFuncKt;
import com.evrario.kfc.knight.net.NetworkAPIs;
import com.evrario.kfc.knight.net.cookie.PersistentCookieStore;
import com.pelverix.android.pass.restfull.core.SfPass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;

public class CustomHttpPlugin extends HttpPlugin {

    private static final String TAG = "CustomHttpPlugin";

    /**
     * Returns the base set, which is null, so no interceptors are added.
     */
    @Override
    protected Set<Interceptor> getInterceptors() {
        return super.getInterceptors();
    }

    /**
     * A new map is built on every call, so changed tokens reach the next form post. The base class
     * merges these keys last, so they replace same-named fields from the script. The cuid value
     * comes from a_2.a with the application context.
     */
    @Override
    public Map<String, String> getDefaultForm() {
        Map<String, String> map = new HashMap<>();
        map.put("KFCUST", SfPass.getUSS());
        map.put("KFCST", SfPass.getSToken());
        map.put("os", "android");
        map.put("osv", DeviceInfo2.INSTANCE.getOsVersion());
        map.put("version", DeviceInfo2.INSTANCE.getVersionName());
        map.put("model", Build.BRAND + "," + DeviceInfo2.INSTANCE.getDeviceModel());
        map.put("cuid", a_2.a(KFCKnightApplication.Companion.getInstance().mContext));
        return map;
    }

    @Override
    protected String[] getDefaultFormBaseUrls() {
        return new String[]{NetworkAPIs.INSTANCE.getBASE_HTTP_URL(), NetworkAPIs.INSTANCE.getBASE_YUMC_HTTP_URL()};
    }

    /**
     * Each call returns a new jar, but all jars share the PersistentCookieStore singleton, so
     * cookies outlive a single request.
     */
    @Override
    public CookieJar getCookie() {
        return new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                // If one add throws, the cookies already added stay in the store and the rest of
                // the list is dropped with only a log entry.
                try {
                    if (cookies != null) {
                    for (Cookie cookie : cookies) {
                        PersistentCookieStore.getInstance().add(cookie);
                    }
                 }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                try {
                    // Runs on every request, before the store is read.
                    CookiesFuncKt.copyCookieToNewDomain();
                    if (url != null) {
                        String host = url.host();
                        List<Cookie> a = PersistentCookieStore.getInstance().getDomainCookies(host);
                        // Cookies stored under the exact host are used first. Only when there are
                        // none does it scan every stored cookie and keep those whose domain, path
                        // and secure rules match the URL.
                        if (a == null || a.size() == 0) {
                            List<Cookie> b = PersistentCookieStore.getInstance().getAll();
                            List<Cookie> matched = new ArrayList<>();
                            if (b != null) {
                                for (Cookie cookie : b) {
                                    if (cookie.matches(url)) {
                                        matched.add(cookie);
                                    }
                                }
                            }
                            return matched;
                        } else {
                            return a;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
                // Reached on a null url or any exception, so the request goes out with no cookies
                // instead of failing.
                return new ArrayList<>();
            }
        };
    }
}
