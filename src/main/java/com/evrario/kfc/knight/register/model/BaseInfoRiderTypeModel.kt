/*
 * Maps a JSON object whose keys are the codes "100", "200" and "300" onto three nullable string
 * fields.
 */
package com.evrario.kfc.knight.register.model

import com.google.gson.annotations.SerializedName

data class BaseInfoRiderTypeModel(
    @SerializedName("100")
    val fullTime: String? = null,

    @SerializedName("200")
    val partTime: String? = null,

    @SerializedName("300")
    val own: String? = null
)
