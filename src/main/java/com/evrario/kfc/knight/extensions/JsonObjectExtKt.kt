/*
 * Serializes a JSONObject into an OkHttp request body sent as UTF-8 JSON text.
 */
package com.evrario.kfc.knight.extensions

import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

fun JSONObject.toRequestBody(): RequestBody {
    return RequestBody.create(
            MediaType.parse("application/json;charset=UTF-8"),
            toString()
    )
}
