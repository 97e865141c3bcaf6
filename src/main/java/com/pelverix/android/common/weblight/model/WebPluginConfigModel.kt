/*
 * Holds a plugin's id, optional version and optional list of page entries, with every field
 * mutable and defaulted.
 */
package com.pelverix.android.common.weblight.model

data class WebPluginConfigModel(
    var plugin_id: String = "",
    var plugin_version: String? = null,
    var pages: List<WebPluginPageModel>? = null
)
