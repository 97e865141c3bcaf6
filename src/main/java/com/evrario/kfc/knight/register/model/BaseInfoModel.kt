/*
 * Holds the registration base data: a list of zones and the rider type labels, each null when
 * absent.
 */
package com.evrario.kfc.knight.register.model

import com.google.gson.annotations.SerializedName

data class BaseInfoModel(
    @SerializedName("zone")
    val zone: List<BaseInfoZoneModel>? = null,

    @SerializedName("rider_type")
    val riderType: BaseInfoRiderTypeModel? = null
)
