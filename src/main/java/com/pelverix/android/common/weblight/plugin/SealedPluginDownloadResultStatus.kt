/*
 * Four singleton outcomes a plugin download can report: success, failure, not found, or still
 * downloading.
 */
package com.pelverix.android.common.weblight.plugin

sealed class SealedPluginDownloadResultStatus {
    object Success : SealedPluginDownloadResultStatus()
    object Failed : SealedPluginDownloadResultStatus()
    object NotFound : SealedPluginDownloadResultStatus()
    object Downloading : SealedPluginDownloadResultStatus()
}
