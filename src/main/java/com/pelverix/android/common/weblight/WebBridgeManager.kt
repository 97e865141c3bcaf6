/*
 * Sets up a WebView for a hybrid page and passes messages between native code and a JavaScript
 * bridge object on window. The constructor applies settings, cookie rules and download handling
 * once. The host then calls injectJS to run the bridge script from assets, notifyBridgeReady once
 * it is in place, and interceptUrl or interceptConsole to forward page traffic to the registered
 * listener. Every outgoing call is a javascript: URL through webView.loadUrl that calls a method
 * on window.initJsObject. Payloads are either Base64-encoded or JSON-quoted. BridgeSettings and
 * BridgeBaseData hold builder-style values that must be filled before injectJS and
 * notifyBridgeReady read them.
 */
package com.pelverix.android.common.weblight

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebSettings
import android.webkit.WebView
import com.pelverix.android.common.weblight.utils.Base64Utils
import com.pelverix.android.common.weblight.utils.WMBridgeUtil
import org.json.JSONObject

/**
 * js bridge 管理类
 * WebView设置与cookie管理在构造函数中完成，使用时只需要把WebBridgeManager对象传入init，剩余的事情由其自己管理
 * */
class WebBridgeManager(
    val context: Context,
    val webView: WebView,
    val initJsObject: String = "YumcAppBridge")
{

    /**
     * Only one listener is held, so registering again replaces the previous one. While it is null,
     * incoming URLs, console messages and the ready callback are dropped.
     */
    private var mOnBridgeEventListener: OnBridgeEventListener? = null
    val bridgeSettings = BridgeSettings()
    val bridgeBaseData = BridgeBaseData()

    /**
     * 最小字号
     */
    private val minimumFontSize = 8

    /**
     * 最小逻辑字号
     */
    private val minimumLogicalFontSize = 8

    /**
     * 默认字号
     */
    private val defaultFontSize = 16

    /**
     * 默认固定字号
     */
    private val defaultFixedFontSize = 13

    /**
     * This runs in the constructor, so the WebView is configured before the caller can load a
     * page.
     */
    init {
        setWebSettings()
        setCookieManager()
        initOthers()
    }

    private fun setWebSettings() {
        val settings = webView.settings
        settings.loadsImagesAutomatically = true
        settings.saveFormData = false
        settings.javaScriptEnabled = true
        // This prefixes the current user agent rather than replacing it, so building two managers
        // on the same WebView adds the prefix twice.
        settings.userAgentString = "YumcHybrid-android-" + settings.userAgentString
        settings.minimumFontSize = minimumFontSize
        settings.minimumLogicalFontSize = minimumLogicalFontSize
        settings.defaultFontSize = defaultFontSize
        settings.defaultFixedFontSize = defaultFixedFontSize

        // A textZoom of 100 keeps page text at its own size instead of following the system font
        // scale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            settings.textZoom = 100
        }
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        settings.allowFileAccess = true
        settings.databaseEnabled = true
        // getDir creates the private directory if it is missing. Its path is used only for
        // geolocation data.
        val databasePath = context.applicationContext
            .getDir("database", Context.MODE_PRIVATE).path
        settings.setGeolocationDatabasePath(databasePath)
        settings.setGeolocationEnabled(true)
        settings.domStorageEnabled = true
        val appCacheDir = context.applicationContext.getDir("cache", Context.MODE_PRIVATE).path
        settings.setAppCachePath(appCacheDir)
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.setAppCacheEnabled(true)
        webView.scrollBarStyle = WebView.SCROLLBARS_INSIDE_OVERLAY
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                webView.overScrollMode = View.OVER_SCROLL_NEVER
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 设置cookie管理
     */
    @SuppressLint("NewApi")
    private fun setCookieManager() {
        try {
            // Each failure in this block is caught, so cookie setup never stops construction.
            CookieSyncManager.createInstance(context).sync()
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    // This is a static setting, so it applies to every WebView in the process, not
                    // just this one.
                    CookieManager.setAcceptFileSchemeCookies(true)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Third-party cookie acceptance is set per WebView, and the call exists only from
                // Lollipop on.
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun initOthers() {
        // Removing these names means page scripts cannot reach objects registered under them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_") //Remove interface
        webView.removeJavascriptInterface("accessibility")
        webView.removeJavascriptInterface("accessibilityTraversal")
        // The WebView does not download files itself. Each URL is handed to whatever app handles
        // ACTION_VIEW for it, and the user agent, disposition, MIME type and length are ignored.
        webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // Starting an activity from a non-Activity context requires a new task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * This builds {"status":..,"result":..}. If a put fails, it returns whatever was added before
     * the failure.
     */
    private fun getNotifyData(status: Int, result: JSONObject): JSONObject {
        val notifyData = JSONObject()
        try {
            notifyData.put("status", status)
            notifyData.put("result", result)
            return notifyData
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return notifyData
    }

    /**
     * 注入js文件，放到方法里的目的是为了懒加载
     */
    fun injectJS() {
        Log.e("time:injectJS:begin", "" + System.currentTimeMillis() / 1000)
        // The script content is cached in the companion object, which all managers share. Once one
        // manager has read it, later managers never read their own bridgeJSFileName.
        if ( bridgeJSContent.isNullOrEmpty() ) {
            bridgeJSContent = WMBridgeUtil.readFromAssert( bridgeSettings.bridgeJSFileName , context)
        }
        // An empty or missing script is thrown to the caller as a plain Exception, and nothing is
        // loaded.
        if ( bridgeJSContent.isNullOrEmpty()  ) {
            throw Exception("注入JS失败")
        }
        Log.e("time:injectJS:finish", "" + System.currentTimeMillis() / 1000)
                webView.loadUrl( "javascript:${ bridgeJSContent}")
    }

    fun registerOnBridgeEventListener(listener: OnBridgeEventListener) {
        this.mOnBridgeEventListener = listener
    }

    /**
     * Empty URLs are ignored, so the listener only receives non-empty messages.
     */
    fun interceptUrl(url: String) {
        if (mOnBridgeEventListener != null && !TextUtils.isEmpty(url)) {
            mOnBridgeEventListener!!.onReceiveMessage(url)
        }
    }

    /**
     * The order matters: first the scheme, then initData if set, then the ready event, and last
     * the native callback. For example, if pageData is "", takeIf yields null and initReadyEvent()
     * is called with no argument.
     */
    fun notifyBridgeReady() {
        webView.loadUrl("javascript:window.$initJsObject.setScheme('${ bridgeSettings.bridgeScheme}')")
        bridgeBaseData.initData?.apply {
            webView.loadUrl("javascript:window.$initJsObject.initData('${Base64Utils.encode(toString().toByteArray(), 2)}')")
        }
        bridgeBaseData.pageData?. takeIf{! it.isNullOrEmpty() }?.apply {
            webView.loadUrl("javascript:window.$initJsObject.initReadyEvent('${Base64Utils.encode(toByteArray(), 2)}')")
        } ?: webView.loadUrl("javascript:window.$initJsObject.initReadyEvent()")
        mOnBridgeEventListener?. onBridgeReady()
    }

    fun interceptConsole(consoleMessage: ConsoleMessage) {
        if (mOnBridgeEventListener != null) {
            mOnBridgeEventListener!!.onReceiveConsole(consoleMessage)
        }
    }

    /**
     * The callback name is JSON-quoted so quotes inside it cannot break the call. The payload is
     * Base64-encoded so any JSON fits between the single quotes. Any exception is caught, and then
     * the message is not sent.
     */
    fun sendMessage(callback: String, status: Int, result: JSONObject) {
        try {
            val notifyData = getNotifyData(status, result)
            webView.loadUrl(
                "javascript:window.$initJsObject.notify(${JSONObject.quote(callback)},'" +
                        Base64Utils.encode(notifyData.toString().toByteArray(), 2) + "')"
            )
        } catch (e: Exception) {
        }
    }

    /**
     * This sends the raw data string JSON-quoted instead of encoded, for the page to use without
     * parsing.
     */
    fun sendMessage(callback: String, data: String) {
        webView.loadUrl("javascript:window.$initJsObject.notifyWithoutParse(${JSONObject.quote(callback)},${JSONObject.quote(data)})");
    }

    /**
     * The listener name is quoted and the JSON text is Base64-encoded, the same way as in the
     * status/result form of sendMessage.
     */
    fun notifyListener(listenerName: String, jsonString: String) {
        webView.loadUrl(
            "javascript:window.$initJsObject.notifyListener(${JSONObject.quote(listenerName)},'" +
                    Base64Utils.encode(jsonString.toByteArray(), 2) + "')"
        )
    }


    interface OnBridgeEventListener {
        fun onBridgeReady()

        fun onReceiveMessage(message: String)

        fun onReceiveConsole(consoleMessage: ConsoleMessage)
    }

    /**
     * Both values start empty and can be changed only through the chaining setters, each of which
     * returns this.
     */
    class BridgeSettings {
        var bridgeScheme = ""
            private set
        var bridgeJSFileName = ""
            private set

        fun scheme(scheme: String): BridgeSettings {
            this.bridgeScheme = scheme
            return this
        }
        fun jsFileName(jsFileName: String): BridgeSettings {
            this.bridgeJSFileName = jsFileName
            return this
        }
    }

    /**
     * Both values start null. notifyBridgeReady sends initData only when it is set, and pageData
     * only when it is non-empty.
     */
    class BridgeBaseData {
        var initData: JSONObject? = null
            private set
        var pageData: String? = null
            private set

        fun initData(initData: JSONObject): BridgeBaseData {
            this.initData = initData
            return this
        }

        fun pageData(pageData: String): BridgeBaseData {
            this.pageData = pageData
            return this
        }
    }

    companion object {
        /**
         * This is process-wide and is never cleared in the code here, so the script read first is
         * reused for every later injection.
         */
        var bridgeJSContent : String? = null
    }

}
