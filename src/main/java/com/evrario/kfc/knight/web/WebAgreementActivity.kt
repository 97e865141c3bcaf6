/*
 * Shows a page in a WebView under a fixed title, with an optional close icon that runs a callback
 * supplied by the caller. startActivity stores the callback in a companion field before launching,
 * and initWebView reads it when the screen is built, so the callback belongs to the most recent
 * launch. The URL and title are resolved from the intent as in WebActivity, the WebView gets the
 * same settings, and kfcknight links are swallowed without any action.
 */
package com.evrario.kfc.knight.web

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds.ViewIds
import com.evrario.kfc.knight.base.BaseTitleActivityDelegate
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.mvp.base.kotlin.BaseActivity

class WebAgreementActivity : BaseActivity<BaseTitleActivityDelegate>() {

    private var mUrl = ""
    private var mTitle = ""

    companion object {
        /**
         * Shared by all instances; each launch overwrites it, with null when no callback is
         * passed.
         */
        private var backToHomeCallback: (() -> Unit)? = null
        fun startActivity(context: Context, url: String, title: String? = null, callback: (() -> Unit)? = null) {
            val intent = Intent(context, WebAgreementActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            backToHomeCallback = callback
            context.startActivity(intent)
        }
    }

    override fun createActivityDelegate(): BaseTitleActivityDelegate {
        return BaseTitleActivityDelegate(this, R.layout.activity_web_layout).apply {
            setTransparentTitle(false)
            setShowTitleBar(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initData runs afterwards and writes the title text when a title extra exists, or hides
        // the title area when it does not.
        mDelegate.setTitle("注册")
        initData()
        initWebView()
    }

    private fun initData() {
        // Extra first, then the data URI's url parameter; if both are missing the !! throws, and
        // values not starting with http are prefixed with the API base plus a slash.
        mUrl = (intent.getStringExtra("url") ?: let {
            intent.data?.getQueryParameter("url")
        })!!.run {
            if (!startsWith("http") && !startsWith("https"))
                "${NetworkAPIs.BASE_HTTP_URL}/$this"
            else this
        }
        intent.getStringExtra("title")?.let {
            mTitle = it
            mDelegate.getTitleView().mCenterWrapper.visibility = View.VISIBLE
            mDelegate.getTitleView().mTitleText.text = it
        } ?: let { mDelegate.getTitleView().mCenterWrapper.visibility = View.GONE }
    }

    private fun initWebView() {
        // Without a callback the right icon is left untouched; with one it shows a close icon
        // whose taps run the callback, which does not finish this screen by itself.
        backToHomeCallback?.let { callback ->
            mDelegate.getTitleView().findViewById<ImageView>(ViewIds.rightIv).run {
                setImageResource(R.drawable.navbar_icon_close_black_xxhdpi)
                setOnClickListener {
                    callback.invoke()
                }
            }
        }
        findViewById<WebView>(ViewIds.mWebView).settings.apply {
            javaScriptEnabled = true
            //设置可以访问文件
            allowFileAccess = true
            //缩放操作
            builtInZoomControls = false//设置内置的缩放控件。若为false，则该WebView不可缩放
            setSupportZoom(false)//支持缩放，默认为true。
            displayZoomControls = false//隐藏原生的缩放控件
            //其他细节操作
            domStorageEnabled = true
            databaseEnabled = true
            useWideViewPort = true //自适应屏幕
            loadWithOverviewMode = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
        }
        findViewById<WebView>(ViewIds.mWebView).webViewClient = object : WebViewClient() {
            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return url?.let {
                    // kfcknight links are consumed and nothing else happens; other URLs and a null
                    // URL use the default handling.
                    if (it.startsWith("kfcknight://")) {
                        return@let true
                    } else {
                        return@let super.shouldOverrideUrlLoading(view, url)
                    }
                } ?: run {
                    super.shouldOverrideUrlLoading(view, url)
                }
            }

            // Any certificate error cancels the load.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                handler?.cancel()
            }
        }
        findViewById<WebView>(ViewIds.mWebView).loadUrl(mUrl)

    }

}
