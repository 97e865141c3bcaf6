/*
 * Holds order groups with a tips string, and counts orders across the groups.
 */
package com.evrario.kfc.knight.model

data class OrderListModel(
        val list:List<List<OrderModel>>,
        val tips:String) {
    /**
     * Enterprise mode sums all group sizes; otherwise only each group's first order decides, and
     * empty groups add nothing. E.g. sizes 3 and 2, with only the first group fetched
     * non-enterprise: 1+2=3.
     */
    fun totalOrderCount(enterprise: Boolean): Int {
        var totalCount = 0
        for (order in list) {
            if (enterprise) {
                totalCount += order.size
            } else if (!enterprise) {
                val rider = order.firstOrNull()
                if (rider != null) {
                    // A fetched non-enterprise group counts as one order
                    if (!rider.isEnterpriseOrder() && rider.orderStatus.toInt() >= OrderStatus.Fetched.value)
                        totalCount++
                    else totalCount += order.size
                }
            }
        }

        return totalCount
    }
}
