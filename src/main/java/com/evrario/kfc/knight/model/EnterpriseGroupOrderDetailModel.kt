/*
 * Holds a mutable list of OrderModel entries that callers can change in place.
 */
package com.evrario.kfc.knight.model

data class EnterpriseGroupOrderDetailModel(
    var list : MutableList<OrderModel>
)
