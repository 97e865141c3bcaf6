// Stand-in for Apache Cordova's org.apache.cordova.CordovaWebView (the Cordova framework is not
// served): the web view side that receives plugin results.
package org.apache.cordova;

public interface CordovaWebView {
    void sendPluginResult(PluginResult result, String callbackId);
}
