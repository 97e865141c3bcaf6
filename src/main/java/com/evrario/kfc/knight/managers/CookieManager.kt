/*
 * Writes cookies into the Android WebView cookie store for a given URL. initPassCookies builds two
 * cookies from SfPass tokens, scoped to the URL's host with path "/". It passes each cookie's
 * header string through synCookies.
 */
package com.evrario.kfc.knight.managers

import android.content.Context
import android.webkit.CookieSyncManager
import com.pelverix.android.pass.restfull.core.SfPass
import okhttp3.Cookie
import okhttp3.HttpUrl

object CookieManager {
    fun synCookies(context: Context, url: String, cookie: String) {
        CookieSyncManager.createInstance(context)
        val cookieManager = android.webkit.CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.setCookie(url, cookie)
        // Flushes the cookie store so the cookies just set are persisted.
        CookieSyncManager.getInstance().sync() //同步了
    }

    fun initPassCookies(context: Context, url: String) {
        // HttpUrl.parse returns null for a malformed URL, so the !! throws here before any cookie
        // is written.
        val ussCookie = Cookie.Builder().domain(HttpUrl.parse(url)!!.host()).path("/")
            .name("KFCUST")
            .value(SfPass.getUSS()).build().toString()
        synCookies(context, url, ussCookie)
        val stCookie = Cookie.Builder().domain(HttpUrl.parse(url)!!.host()).path("/")
            .name("KFCST")
            .value(SfPass.getSToken()).build().toString()
        synCookies(context, url, stCookie)
    }
}
