/*
 * Hosts a web page inside a WebView and handles the messages that page sends back through a JS
 * bridge. start() packs the target URL, header type, title and page JSON into an explicit intent.
 * onCreate builds the bridge, seeds it with the page JSON, injects cookies for the API base URL
 * and only then loads the target URL, so the bridge clients are in place for the first page load.
 * Bridge messages arrive as URLs, are parsed by handReceivedUrl into a WebTaskModel and are
 * dispatched by handleWebSDK.
 */
package com.evrario.kfc.knight.web

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.webkit.ConsoleMessage
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.base.BaseActivityDelegate
import com.evrario.kfc.knight.base.KnightBaseActivity
import com.evrario.kfc.knight.home.HomeActivity
import com.evrario.kfc.knight.managers.CookieManager
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.common.weblight.WebBridgeManager
import com.pelverix.android.common.weblight.YMWebChromeClient
import com.pelverix.android.common.weblight.YMWebViewClient
import com.pelverix.android.common.weblight.model.WebTaskModel
import com.pelverix.android.common.wrapper.kotlin.utils.StatusBarHelper
import com.pelverix.android.foundation.utils.SizeUtils
import kotlinx.android.synthetic.main.activity_web_bridge.*
import org.json.JSONObject

/**
 * @description : WebView容器页面
 */
class WebBridgeActivity : KnightBaseActivity<BaseActivityDelegate>() {
    companion object {
        const val TARGET_URL_KEY = "targetUrl"
        const val HEADER_TYPE_KEY = "headerType"
        const val NAVIGATION_TITLE_KEY = "navigationTitle"
        const val PAGE_DATA_JSON = "pageDataJson"
        const val StationId = "stationid"

        /**
         * Null extras are still put. onCreate treats a null or empty target URL as nothing to
         * load, and a null pageDataJson as an empty JSON object.
         */
        fun start(context: Context, targetUrl: String?, headerType: String? = null, navigationTitle: String? = null, pageDataJson: String? = null) {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.putExtra(TARGET_URL_KEY, targetUrl)
            intent.putExtra(HEADER_TYPE_KEY, headerType)
            intent.putExtra(NAVIGATION_TITLE_KEY, navigationTitle)
            intent.putExtra(PAGE_DATA_JSON, pageDataJson)
            intent.setClass(context, WebBridgeActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Assigned only in configBridgeManager, which onCreate calls first; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bridgeManager: WebBridgeManager

    /**
     * True only between onResume and onPause, while the activity is in the foreground.
     */
    private var supportvisible = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_bridge)
        val pageDataJson = intent?.getStringExtra(PAGE_DATA_JSON)
        // The header type is passed in as platformCode.
        configBridgeManager(intent?.getStringExtra(HEADER_TYPE_KEY), pageDataJson)
        // 注入cookie
        CookieManager.initPassCookies(this, NetworkAPIs.BASE_HTTP_URL)
        // takeIf skips both null and "", so in either case no page loads.
        intent?.getStringExtra(TARGET_URL_KEY)?.takeIf { it.isNotEmpty() }?.let { targetUrl ->
            loadUrl(targetUrl)
        }
    }

    override fun onResume() {
        super.onResume()
        supportvisible = true
    }

    override fun onPause() {
        supportvisible = false
        super.onPause()
    }

    override fun onDestroy() {
        // Passing true also removes the disk cache. This runs before super.onDestroy, while the
        // view still exists.
        webview.clearCache(true)
        super.onDestroy()
    }

    /**
     * 配置 bridge
     */
    private fun configBridgeManager(platformCode: String?, pageDataJson: String?) {
        bridgeManager = WebBridgeManager(this, webview, "SFAppBridge")
        bridgeManager.bridgeSettings
                .scheme("sftc")
                .jsFileName("base.js")
        SizeUtils.px2dp(StatusBarHelper.getStatusbarHeight(this))
        // Non-null pageDataJson must be JSON object text, or JSONObject throws out of onCreate.
        // Null becomes "{}" for initData and "" for pageData.
        bridgeManager.bridgeBaseData
                .initData(JSONObject(pageDataJson ?: "{}"))
                .pageData(pageDataJson ?: "")
        // 桥接消息监听
        bridgeManager.registerOnBridgeEventListener(object : WebBridgeManager.OnBridgeEventListener {
            override fun onBridgeReady() {
            }

            override fun onReceiveMessage(url: String) {
                Log.e("bridge", "onReceiveMessage:$url")
                handReceivedUrl(url)
            }

            override fun onReceiveConsole(consoleMessage: ConsoleMessage) {
                Log.e("bridge", "onReceiveConsole:${consoleMessage.message()}")
            }
        })
        // Both clients get the bridge manager, so page and console events reach the listener
        // registered above.
        webview.webViewClient = YMWebViewClient(bridgeManager)
        webview.webChromeClient = YMWebChromeClient(bridgeManager, "SFAppReady")
    }

    private fun loadUrl(url: String) {
        webview.loadUrl(url)
    }

    /**
     * 桥接消息处理
     */
    private fun handReceivedUrl(url: String) {
        val uri = Uri.parse(url)
        val action: String? = uri.getQueryParameter("action")
        val callback: String? = uri.getQueryParameter("callback")
        if (url.startsWith("sftc://websdk")) {
            // A malformed params value makes JSONObject throw; the exception is caught here and no
            // task is dispatched.
            try {
                val paramStr = uri.getQueryParameter("params")
                val params = if (paramStr.isNullOrEmpty()) null else JSONObject(uri.getQueryParameter("params"))
                val task = WebTaskModel(action, params, callback)
                handleWebSDK(task)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 具体桥接任务
     */
    private fun handleWebSDK(task: WebTaskModel) {
        // Only "closePage" is acted on, by starting HomeActivity; any other action, null included,
        // does nothing.
        when(task.action) {
            "closePage" -> {
                val intent = Intent(this, HomeActivity::class.java)
                startActivity(intent)
            }
        }
    }

    /**
     * The delegate gets the same layout that onCreate passes to setContentView.
     */
    override fun createActivityDelegate(): BaseActivityDelegate {
        return BaseActivityDelegate(this, R.layout.activity_web_bridge)
    }
}
