/*
 * On a dialog button click, sends the take-order confirmation request with outer's order id,
 * status and photo flag, then dismisses the dialog.
 */
package com.evrario.kfc.knight.home.view.card

import android.content.DialogInterface

internal class SendConfirmListener(private val outer: ViewOrderCardLeftTimeClickListener) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        outer.card.sendConfirmTakeOrderRequest(outer.orderCardModel.orderId, outer.orderCardModel.orderStatus, outer.orderCardModel.needTakePhoto)
        dialog.dismiss()
    }
}
