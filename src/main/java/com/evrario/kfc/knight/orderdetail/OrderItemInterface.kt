/*
 * Contract for order item views: refresh redraws them from an OrderModel, and setOrderInter
 * attaches a page and returns an OrderItemInterface.
 */
package com.evrario.kfc.knight.orderdetail

import com.evrario.kfc.knight.model.OrderModel

interface OrderItemInterface {
    fun refresh(orderModel: OrderModel)
    fun setOrderInter(orderInter: OrderPageInterface): OrderItemInterface
    fun setOrderInter(orderInter: OrderPageInterface, model: OrderModel): OrderItemInterface
}
