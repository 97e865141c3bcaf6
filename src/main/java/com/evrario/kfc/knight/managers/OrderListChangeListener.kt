/*
 * Callback contract that reports an updated order list, a failed load, or a busy state.
 */
package com.evrario.kfc.knight.managers

interface OrderListChangeListener {
    fun onOrderListChange(orderList: List<OrderCardModel>)
    fun onOrderListFail()
    fun onBusy()
}
