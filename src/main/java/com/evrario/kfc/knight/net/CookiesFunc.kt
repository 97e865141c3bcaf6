/*
 * Copies the cookies stored for BASE_HTTP_URL's host into PersistentCookieStore under
 * BASE_YUMC_HTTP_URL's host, and logs errors instead of throwing them.
 */
package com.evrario.kfc.knight.net

import android.util.Log
import com.evrario.kfc.knight.net.cookie.PersistentCookieStore
import okhttp3.Cookie
import okhttp3.HttpUrl

/**
 * 将主域名下的cookie复制到YUMC域名下（两边数量不一致时）
 */
fun copyCookieToNewDomain() {
    try {
        val httpUrl = PersistentCookieStore.getInstance().getDomainCookies(HttpUrl.parse(NetworkAPIs.BASE_HTTP_URL)!!.host())
        val yumcHttpUrl = PersistentCookieStore.getInstance().getDomainCookies(HttpUrl.parse(NetworkAPIs.BASE_YUMC_HTTP_URL)!!.host())

        // A null target list counts as a mismatch, and equal sizes skip the copy even when the
        // cookies differ.
        if (httpUrl?.size != yumcHttpUrl?.size && httpUrl != null) {
            for (c in httpUrl) {
                try {
                    // Only path, name and value carry over, and a cookie that fails to build is
                    // logged and skipped.
                    PersistentCookieStore.getInstance().add(Cookie.Builder()
                            .domain(HttpUrl.parse(NetworkAPIs.BASE_YUMC_HTTP_URL)!!.host())
                            .path(c.path())
                            .name(c.name())
                            .value(c.value()).build())
                } catch (e: Exception) {
                    Log.e("cookie", e.message, e)
                }
            }
        }
    } catch (e: Exception) {
        Log.e("cookie", e.message, e)
    }
}
