package com.pelverix.android.common.weblight.model

/**
 * All four fields are nullable with no defaults, so each one must be passed, even when null.
 */
data class WebPluginPageModel(
    var name: String?,//页面别名
    var file: String?,//文件名
    var login: Boolean?,//是否需要登录
    var request: WebRequest?//请求参数
)
