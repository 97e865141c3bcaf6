/*
 * Maps an upload response; the JSON keys code and message are read into errno and errmsg.
 */
package com.evrario.lib_android_uatu.model

import com.google.gson.annotations.SerializedName

data class UploadResultModel(
    @SerializedName("code")
    val errno: Int?,
    @SerializedName("message")
    val errmsg: String?,
    @SerializedName("data")
    val data: UploadResultDataModer?
)
