/*
 * Records a network call's URL, params, response body, cost time and a typed extra.
 */
package com.evrario.lib_android_uatu.model

data class NetworkReportModel<T>(
    val url: String,
    val params: String,

    val response_body: String,
    val cost_time: Long,
    val ext: T?
): UatuLogReportBaseExtModel()
