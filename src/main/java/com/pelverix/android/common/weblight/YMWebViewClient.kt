/*
 * Ties page loading to WebBridgeManager: when a page finishes loading it calls injectJS, and URLs
 * starting with the bridge scheme go to interceptUrl instead of loading.
 */
package com.pelverix.android.common.weblight

import android.text.TextUtils
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 *页面加载完成后注入JS，并拦截bridge scheme开头的url
 */
class YMWebViewClient(var mBridgeManager: WebBridgeManager) : WebViewClient() {

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        Log.e("time:onPageFinished", "" + System.currentTimeMillis() / 1000 + "url:" + url)
        mBridgeManager.injectJS()
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // An empty URL is reported as handled, so the WebView does not try to load it.
        if (TextUtils.isEmpty(url)) {
            return true
        }
        if (url.startsWith(mBridgeManager.bridgeSettings.bridgeScheme)) {
            mBridgeManager.interceptUrl(url)
            return true
        }
        return false
    }
}
