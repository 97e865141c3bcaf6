/*
 * Dismisses the dialog, then asks OrderListManager to refresh the order list and RiderManager to
 * request rider info, in that order.
 */
package com.evrario.kfc.knight.home

import android.content.DialogInterface
import com.evrario.kfc.knight.managers.OrderListManager
import com.evrario.kfc.knight.managers.RiderManager

internal object OrderCompleteDismissListener : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
        OrderListManager.getInstance().updateOrderList()
        RiderManager.getInstance().requestRiderInfo()
    }
}
