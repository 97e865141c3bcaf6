/*
 * Refresh callback: when the cached flag is false it asks OrderListManager to update the order
 * list, otherwise nothing happens.
 */
package com.evrario.kfc.knight.home

import com.evrario.kfc.knight.managers.OrderListManager

internal object OrderListRefreshCallback : Function1<Boolean, Unit> {
    override fun invoke(cached: Boolean) {
        if (!cached) {
            OrderListManager.getInstance().updateOrderList()
        }
    }
}
