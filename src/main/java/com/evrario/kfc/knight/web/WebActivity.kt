/*
 * Shows a page in a WebView under a title bar and lets the page drive native behavior through
 * links with the kfcknight scheme. onCreate reads the URL and an optional title from the intent,
 * then initWebView prepares cookies for the API base URL, configures the WebView and loads the
 * page. The WebView client hands kfcknight links to opearteWebsdkData, which can open the home
 * screen, show or hide the loading dialog, or reset the title bar and back behavior. The mBack
 * flag set there is read later by onKeyDown and by the back arrow to decide whether leaving needs
 * confirmation through operateDialog.
 */
package com.evrario.kfc.knight.web

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds.ViewIds
import com.evrario.kfc.knight.base.BaseTitleActivityDelegate
import com.evrario.kfc.knight.base.KnightBaseActivity
import com.evrario.kfc.knight.home.HomeActivity
import com.evrario.kfc.knight.managers.CookieManager
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.ui.dialog.CommonDialogUtil

class WebActivity : KnightBaseActivity<BaseTitleActivityDelegate>() {

    private var mUrl = ""
    /**
     * Back-confirm flag taken from the page's titlename link; only the value "1" makes back
     * presses open the exit dialog instead of leaving.
     */
    private var mBack: String? = "0"
    private var mTitle: String? = ""
    override fun createActivityDelegate(): BaseTitleActivityDelegate {
        return BaseTitleActivityDelegate(this, R.layout.activity_web_layout).apply {
            setTransparentTitle(false)
            setShowTitleBar(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()
        initWebView()
    }

    private fun initData() {
        // The url extra wins; otherwise the url query parameter of the launching data URI is used,
        // and if both are missing the !! throws. A value not starting with http is treated as a
        // path on the API base, so "exam/list" becomes BASE_HTTP_URL + "/exam/list".
        mUrl = (intent.getStringExtra("url") ?: let {
            intent.data?.getQueryParameter("url")
        })!!.run {
            if (!startsWith("http") && !startsWith("https"))
                "${NetworkAPIs.BASE_HTTP_URL}/$this"
            else this
        }
        // A title extra shows the centered title area with that text; without one the area stays
        // hidden until a titlename link shows it.
        intent.getStringExtra("title")?.let {
            mTitle = it
            mDelegate.getTitleView().mCenterWrapper.visibility = View.VISIBLE
            mDelegate.getTitleView().mTitleText.text = it
        } ?: let { mDelegate.getTitleView().mCenterWrapper.visibility = View.GONE }

    }

    private fun initWebView() {
        // Runs before the loadUrl at the end of this method, so whatever it sets up for the base
        // URL is in place for the first request.
        CookieManager.initPassCookies(this, NetworkAPIs.BASE_HTTP_URL)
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
                // Pages may not load http subresources into an https page; below this version the
                // platform default applies.
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            }
        }
        findViewById<WebView>(ViewIds.mWebView).webViewClient = object : WebViewClient() {
            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // kfcknight links are consumed and never navigated to; other URLs, and a null URL,
                // get the default WebViewClient answer.
                return url?.let {
                    if (it.startsWith("kfcknight://")) {
                        opearteWebsdkData(it)
                        return@let true
                    } else {
                        return@let super.shouldOverrideUrlLoading(view, url)
                    }
                } ?: run {
                    super.shouldOverrideUrlLoading(view, url)
                }
            }

            // Any certificate error cancels the load instead of proceeding.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                handler?.cancel()
            }
        }
        findViewById<WebView>(ViewIds.mWebView).loadUrl(mUrl)

    }

    private fun opearteWebsdkData(url: String) {
        val mUri = Uri.parse(url)
        val host = mUri.host
        Log.e("Url", "url -> $url")
        when (host) {
            "webview" -> {
                when (mUri.getQueryParameter("pagename")) {
                    "backhome" -> {
                        // Home is started on top; this screen is not finished here.
                        startActivity(Intent(this, HomeActivity::class.java))
                    }
                    "loading" -> {
                        when (mUri.getQueryParameter("action")) {
                            "show" -> {
                                mDelegate.showLoadingDialog()
                            }
                            "dismiss" -> {
                                mDelegate.dismissLoadingDialog()
                            }
                        }
                    }
                    "titlename" -> {
                        // titlename always shows the title area; for example
                        // ...&title=Quiz&backconfirm=1&hiddenback=0 shows Quiz, keeps the arrow
                        // visible and makes it ask before leaving.
                        mDelegate.getTitleView().mCenterWrapper.visibility = View.VISIBLE
                        mTitle = mUri.getQueryParameter("title")
                        mDelegate.getTitleView().mTitleText.text = mTitle
                        mBack = mUri.getQueryParameter("backconfirm")
                        mUri.getQueryParameter("hiddenback").let {
                            // Only hiddenback=1 hides the arrow; a missing parameter leaves it
                            // visible.
                            mDelegate.getTitleView().findViewById<ImageView>(ViewIds.backArrow).visibility = if (it == "1") View.GONE else View.VISIBLE
                        }
                        // The arrow's click listener is replaced only when confirmation is
                        // requested.
                        if (mBack == "1") {
                            mDelegate.getTitleView().findViewById<ImageView>(ViewIds.backArrow).setOnClickListener {
                                operateDialog()
                            }
                        }
                    }
                }
            }
            else -> {
            }

        }
    }

    private fun operateDialog() {
        // One specific title gets its own exam-exit wording; any other title is inserted into a
        // generic exit prompt, and a null title appears as the text null.
        val title = if (mTitle == "正式考试") "退出考试" else "退出$mTitle"
        val content = if (mTitle == "正式考试") "您还未提交答案，是否退出考试？" else "您确定退出" + mTitle + "吗？"
        val dialog = CommonDialogUtil.createConfirmDialog(
            this, title, content, "退出", R.color.color_333333,
            getString(R.string.cancel), { dialog, p1 ->
                dialog.dismiss()
                // Confirming closes the screen; cancel only dismisses the dialog.
                finish()
            }, { dialog, p1 ->
                dialog.dismiss()
            }
        )
        // The confirm button's typeface is reset after the dialog is built and before it is shown.
        dialog.findViewById<TextView>(R.id.ok).typeface =
            Typeface.DEFAULT
        dialog.show()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // With back confirmation on, the hardware back key opens the dialog and is consumed;
        // otherwise normal handling applies.
        return if (mBack == "1" && keyCode == KeyEvent.KEYCODE_BACK) {
            operateDialog()
            true
        } else super.onKeyDown(keyCode, event)
    }

    companion object {
        /**
         * A null context skips the launch; a null title leaves the title area hidden.
         */
        fun startActivity(context: Context?, url: String, title: String? = null) {
            val intent = Intent(context, WebActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("title", title)
            context?.startActivity(intent)
        }
    }

}
