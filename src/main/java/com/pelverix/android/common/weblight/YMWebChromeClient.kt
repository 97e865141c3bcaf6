/*
 * Turns page console output into bridge events: the exact bridgeMessage text calls
 * notifyBridgeReady, and other messages go to interceptConsole.
 */
package com.pelverix.android.common.weblight

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

class YMWebChromeClient(
//这里通常持有 WebBridgeManager 对象引用
    var mBridgeManager: WebBridgeManager,
    val bridgeMessage : String = "YumcAppReady"
    ) : WebChromeClient()
{
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        // A null ConsoleMessage or null message text gets the default handling, so the !! below
        // cannot throw.
        if (consoleMessage?.message() == null)
            return super.onConsoleMessage(consoleMessage)
        if (consoleMessage!!.message() == bridgeMessage) {
            mBridgeManager.notifyBridgeReady()
        } else {
            mBridgeManager.interceptConsole(consoleMessage)
        }
        return true
    }
}
