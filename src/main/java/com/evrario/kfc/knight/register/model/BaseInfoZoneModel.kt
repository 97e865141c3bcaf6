/*
 * Holds one zone entry, the top level of the zone, supply and station tree, with nullable id and
 * name.
 */
package com.evrario.kfc.knight.register.model

import com.google.gson.annotations.SerializedName

data class BaseInfoZoneModel(
    @SerializedName("supply")
    val supply: List<BaseInfoSupplyModel>? = null,

    @SerializedName("id")
    val id: Int? = null,

    @SerializedName("name")
    val name: String? = null
)
