package com.evrario.kfc.knight.net.task

import com.google.gson.annotations.SerializedName
import com.evrario.kfc.knight.model.RiderLevel

/**
 * 骑手等级信息
 */
data class RiderRankInfo(
    @SerializedName("rider_rank")
    val rider_rank: RiderLevel? = RiderLevel.NEW,
    @SerializedName("rider_rank_name")
    val rider_rank_name: String
)
