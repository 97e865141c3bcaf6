/*
 * Holds the unfinished-order response, and hasOrderOfNotInShop scans the nested order groups for
 * one still in Accepted status 7020.
 */
package com.evrario.kfc.knight.model

data class OrderUnfinishList(
        val rider_advise: RiderAdvise,
        val shop_to_accept_order: Int,
        val group_list: List<OrderListModel>?, //group_list为了兼容，需要判空
        val confirm_list: OrderMessageListModel? //confirm_list为了兼容，需要判空
) {
    /**
     * 当前订单中是否含未到店的订单
     */
    fun hasOrderOfNotInShop(): Boolean{
        group_list?.forEach{
            it?.list?.forEach { orders ->
                orders.forEach { order ->
                    if (order.orderStatus?.toInt() == OrderStatus.Accepted.value) {
                        // This return exits the whole function from inside the lambdas at the
                        // first match.
                        return true
                    }
                }
            }
        }
        // Also reached when group_list is null or empty.
        return false
    }
}
