/*
 * Holds one supply entry inside a zone, with its nullable id and name and its list of stations.
 */
package com.evrario.kfc.knight.register.model

import com.google.gson.annotations.SerializedName

data class BaseInfoSupplyModel(
    @SerializedName("station")
    val station: List<BaseInfoStationModel>? = null,

    @SerializedName("id")
    val id: Int? = null,

    @SerializedName("name")
    val name: String? = null
)
