/*
 * Groups a request's url, content_type, header and data, all as nullable strings that must be
 * passed at construction.
 */
package com.pelverix.android.common.weblight.model

data class WebRequest(
    var url: String?,
    var content_type: String?,
    var header: String?,
    var data: String?
)
