package com.evrario.kfc.knight.model

/**
 * 支付类型, 对应订单的pay_type: "0" 在线支付, "1" 货到付款
 */
enum class PayStatus(var value: Int) {
    OnlinePayment(0),  //在线支付
    CashOnDelivery(1);  //货到付款

    /**
     * Gives the pay_type string, e.g. CashOnDelivery gives "1".
     */
    fun valueString(): String = value.toString()
}
