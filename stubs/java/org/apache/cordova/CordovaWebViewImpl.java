// Stand-in for Apache Cordova's org.apache.cordova.CordovaWebViewImpl (the Cordova framework is not
// served): an android WebView with the bridge object "_cordovaNative" that the page's cordova.exec calls
// (service, action, callback id, JSON arguments); each plugin result goes back to the page as
// cordova.callbackFromNative(callbackId, success, status, [message], keepCallback).
package org.apache.cordova;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.List;

public class CordovaWebViewImpl implements CordovaWebView {
    private final WebView webView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PluginManager pluginManager;

    public CordovaWebViewImpl(WebView webView) {
        this.webView = webView;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void init(CordovaInterface cordova, List<PluginEntry> pluginEntries) {
        pluginManager = new PluginManager(this, cordova, pluginEntries);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new ExposedJsApi(), "_cordovaNative");
        pluginManager.init();
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public void sendPluginResult(PluginResult result, String callbackId) {
        // Cordova drops a NO_RESULT kept for later; this stub sends it to the page.
        PluginResult.Status status = result.getStatus();
        boolean success = status == PluginResult.Status.OK || status == PluginResult.Status.NO_RESULT;
        final String js = "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + success + ","
                + status.ordinal() + ",[" + result.getMessage() + "]," + result.getKeepCallback() + ");";
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(js, null);
            }
        });
    }

    @Override
    public void handleResume(boolean keepRunning) {
        pluginManager.onResume(keepRunning);
    }

    @Override
    public void handlePause(boolean keepRunning) {
        pluginManager.onPause(keepRunning);
    }

    @Override
    public void handleDestroy() {
        pluginManager.onDestroy();
        webView.destroy();
    }

    /** What the page's JavaScript reaches. */
    public class ExposedJsApi {
        /**
         * Cordova's bridge also requires a bridge secret; this stub checks none.
         */
        @JavascriptInterface
        public String exec(String service, String action, String callbackId, String arguments) {
            pluginManager.exec(service, action, callbackId, arguments);
            return "";
        }
    }
}
