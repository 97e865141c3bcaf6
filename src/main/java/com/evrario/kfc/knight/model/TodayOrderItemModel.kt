/*
 * Holds one order row from today's order list, filled from JSON whose camelCase keys are mapped by
 * Gson's SerializedName onto the snake_case properties here. Most flags are Int fields rather than
 * Boolean, and only the package-meal flag has a helper that turns it into a Boolean.
 */
package com.evrario.kfc.knight.model

import com.google.gson.annotations.SerializedName

data class TodayOrderItemModel(@SerializedName("userPhone") var user_phone: String = "",
                               @SerializedName("pickupTime") var pickup_time: Long?,//取单时间(时间戳)
                               @SerializedName("finishTime") var finish_time: Long?,//送达时间
                               @SerializedName("expectTime") var expect_time: Long?,//预计配送时间（时间戳，仅预约单有）
                               @SerializedName("remark") var remark: String = "",//餐品备注
                               @SerializedName("showText") var show_text: Int = 0,//显示内容
                               @SerializedName("cashOrderPrice") val cash: Int = 0, // 现金单
                               @SerializedName("isPayTc") val is_pay_tc: Int = 0,//是否需要支付套餐
                               @SerializedName("isBigOrder") var is_big_order: Int = 0,
                               @SerializedName("subOrderNum") var suborder_num: Int = 0,
                               @SerializedName("isChildOrder") var is_childorder: Int = 0,
                               @SerializedName("recommendEntrance") var recommendEntrance: Int = 0,
                               @SerializedName("buttonText") var buttonText: String = "",
                               @SerializedName("recommendText") var recommendText: String = "",
                               @SerializedName("orderId") var orderId: Long = -1) {
    /**
     * Only the exact value 1 counts as true, so 0, 2 or any other number gives false.
     */
    fun isPayTc(): Boolean {
        return is_pay_tc == 1
    }
}
