// Stand-in for Apache Cordova's org.apache.cordova.CordovaWebView (the Cordova framework is not
// served): the web view side that loads the page, holds the plugins and receives plugin results.
package org.apache.cordova;

import android.view.View;

public interface CordovaWebView {
    View getView();

    void loadUrl(String url);

    PluginManager getPluginManager();

    void sendPluginResult(PluginResult result, String callbackId);

    void handleResume(boolean keepRunning);

    void handlePause(boolean keepRunning);

    void handleDestroy();
}
