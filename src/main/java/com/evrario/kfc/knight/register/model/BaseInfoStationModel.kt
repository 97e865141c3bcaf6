/*
 * Holds one station entry, the innermost level beneath zone and supply, with nullable id, type and
 * name.
 */
package com.evrario.kfc.knight.register.model

import com.google.gson.annotations.SerializedName

data class BaseInfoStationModel(
    @SerializedName("id")
    val id: Int? = null,

    @SerializedName("type")
    val type: Int? = null,

    @SerializedName("name")
    val name: String? = null
)
