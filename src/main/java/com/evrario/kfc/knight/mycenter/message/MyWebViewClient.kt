/*
 * Gives the WebView client for the message detail page, whose only override cancels any load that
 * meets an SSL certificate error.
 */
package com.evrario.kfc.knight.mycenter.message

import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * [MyWebViewClient.kt] webView的WebViewClient
 */
class MyWebViewClient : WebViewClient() {
    // 证书校验失败时取消加载
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
        handler.cancel()
    }
}
