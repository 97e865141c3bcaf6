/*
 * Pairs a nullable action and callBack string with nullable JSONObject params; copy() shares that
 * same params object.
 */
package com.pelverix.android.common.weblight.model

import org.json.JSONObject

data class WebTaskModel(
    var action: String?,
    var params: JSONObject?,
    var callBack: String?
)
