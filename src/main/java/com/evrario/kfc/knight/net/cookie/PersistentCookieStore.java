package com.evrario.kfc.knight.net.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrario.kfc.knight.KFCKnightApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Cookie store shared by all requests. Cookies are kept per domain, path and name, and written to
 * SharedPreferences so they survive a restart; expired cookies are dropped when read.
 */
public class PersistentCookieStore {

    private static final String SP_NAME = "knight_cookies";
    private static volatile PersistentCookieStore sInstance;

    private final SharedPreferences sp;
    /**
     * Entries are keyed "domain|path|name", the same keys used in SharedPreferences. Insertion
     * order is kept for getAll.
     */
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    private PersistentCookieStore(Context context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
            String key = entry.getKey();
            int end = key.indexOf('|');
            // Keys with no '|', or with it first, and values that are not strings are skipped.
            if (end <= 0 || !(entry.getValue() instanceof String)) {
                continue;
            }
            // The key's domain becomes the URL host, so the parsed cookie is given the domain it
            // was stored under. Expired cookies are loaded too and dropped on the first read.
            HttpUrl url = HttpUrl.parse("https://" + key.substring(0, end) + "/");
            Cookie cookie = url == null ? null : Cookie.parse(url, (String) entry.getValue());
            if (cookie != null) {
                cookies.put(key, cookie);
            }
        }
    }

    public static PersistentCookieStore getInstance() {
        if (sInstance == null) {
            synchronized (PersistentCookieStore.class) {
                if (sInstance == null) {
                    // The store is built lazily from the application context; the volatile field
                    // and the second check give one instance across threads.
                    sInstance = new PersistentCookieStore(KFCKnightApplication.Companion.getInstance().getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private static String keyOf(Cookie cookie) {
        return cookie.domain() + "|" + cookie.path() + "|" + cookie.name();
    }

    /**
     * Adds or replaces the cookie with the same domain, path and name; an expired cookie removes it.
     */
    public synchronized void add(Cookie cookie) {
        if (cookie == null) {
            return;
        }
        String key = keyOf(cookie);
        // A cookie that has already expired deletes any stored cookie with the same domain, path
        // and name.
        if (cookie.expiresAt() < System.currentTimeMillis()) {
            cookies.remove(key);
            sp.edit().remove(key).apply();
        } else {
            cookies.put(key, cookie);
            // apply() writes to disk asynchronously; the in-memory map is updated at once.
            sp.edit().putString(key, cookie.toString()).apply();
        }
    }

    /**
     * The cookies stored for exactly this domain.
     */
    public synchronized List<Cookie> getDomainCookies(String host) {
        List<Cookie> result = new ArrayList<>();
        if (host == null) {
            return result;
        }
        for (Cookie cookie : valid()) {
            // Only an exact match counts; neither subdomains nor parent domains are included.
            if (host.equals(cookie.domain())) {
                result.add(cookie);
            }
        }
        return result;
    }

    public synchronized List<Cookie> getAll() {
        return valid();
    }

    private List<Cookie> valid() {
        long now = System.currentTimeMillis();
        List<Cookie> result = new ArrayList<>();
        // The editor is created only when something has expired, so a read with nothing expired
        // writes nothing.
        SharedPreferences.Editor editor = null;
        Iterator<Map.Entry<String, Cookie>> iterator = cookies.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Cookie> entry = iterator.next();
            if (entry.getValue().expiresAt() < now) {
                iterator.remove();
                if (editor == null) {
                    editor = sp.edit();
                }
                editor.remove(entry.getKey());
            } else {
                result.add(entry.getValue());
            }
        }
        if (editor != null) {
            editor.apply();
        }
        return result;
    }
}
