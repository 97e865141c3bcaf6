package com.evrario.kfc.knight.model

/**
 * 指标信息
 */
data class KpiInfo(

    // 准时订单量
    var ontime: String?,
    // 完成订单量
    var finish_orders: String?,
    var per_order_time: String?,
    // 投诉订单数
    var complain_order: String?,
    // 迟到订单
    var late_order: String?,
    // 违规订单
    var violation_order: String?,

    var sum_is_rider_settlement_tc: String?,
    var rate_is_complaint: String?,
    var rate_is_arriveshop_illegal: String?,
    var rate_is_finish_illegal: String?,
    var rate_is_leaveshop_illegal: String?,
    // 提成有效量
    var commission_num: String?,
    // 提成金额
    var commission: String?


)
