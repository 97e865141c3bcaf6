/*
 * Carries only the pickup cabinet details from the pickup-order response; outside code can read
 * the field but not assign it.
 */
package com.evrario.kfc.knight.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 接口"提货订单信息"返回的数据结构
 */
class PickupOrderRstInfo : Serializable {

    @SerializedName("cabinet_info") var cabinetInfo: CabinetInfo? = null
        private set

    override fun toString(): String {
        return "PickupOrderRstInfo(cabinetInfo=$cabinetInfo)"
    }


}
