/*
 * Describes one plugin by id and nullable URL, plugin_md5 and version; only plugin_url has no
 * default value.
 */
package com.pelverix.android.common.weblight.model

data class WebPluginModel(
    var plugin_id: String = "",
    var plugin_url: String?,
    var plugin_md5: String? = null,
    var plugin_version: String? = null
)
