/*
 * Reads and rewrites the PassManager singleton's endpoint. One function joins protocol, host and
 * port into a base URL. Another parses a URL string into those three fields. A shortcut points the
 * configuration at the NetworkAPIs base URL. The writes go through PassManager.getInstance(), not
 * through the receiver.
 */
package com.evrario.kfc.knight.extensions

import android.net.Uri
import android.text.TextUtils
import com.evrario.kfc.knight.net.NetworkAPIs
import com.pelverix.android.log.LogUtils
import com.pelverix.android.pass.restfull.core.PassManager
import com.pelverix.android.pass.restfull.core.network.NetworkConfig

fun PassManager.getConfigurationUrl(): String {
    return "${configuration.protocol}://${configuration.host}:${configuration.port}"
}

fun PassManager.changeConfig(url: String) {
    runCatching {
        Uri.parse(url.trim())
    }.onSuccess { uri ->
        LogUtils.i("PassManager changeConfig:$uri")
        PassManager.getInstance().configuration.protocol = uri.scheme
        PassManager.getInstance().configuration.host = uri.host
        PassManager.getInstance().configuration.port = uri.port

        if (uri.port == -1 && uri.scheme != null) {
            if (TextUtils.equals(uri.scheme, "http")) {
                PassManager.getInstance().configuration.port = 80
            } else if (TextUtils.equals(uri.scheme, "https")) {
                PassManager.getInstance().configuration.port = 443
            }
        }
        NetworkConfig(PassManager.getInstance().configuration)
    }
}

fun PassManager.switchToYumcUrl() {
    PassManager.getInstance().changeConfig(NetworkAPIs.BASE_YUMC_HTTP_URL)
}
