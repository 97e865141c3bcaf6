/*
 * Holds today's order items as one mutable, replaceable list.
 */
package com.evrario.kfc.knight.model

import java.util.ArrayList

data class TodayOrderModel(var today_order_list: ArrayList<TodayOrderItemModel>)
