/*
 * Answers a click by showing a confirm dialog; only its positive button reports arrival at the
 * shop to the card's presenter, passing the compound order id, the shop id and a false flag.
 */
package com.evrario.kfc.knight.home.view.card

import android.content.DialogInterface
import android.view.View

import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.managers.OrderCardModel
import com.pelverix.android.common.ui.dialog.CommonDialogUtil

internal class LeftTimeClickListener(val card: ViewOrderCard, val orderCardModel: OrderCardModel) : View.OnClickListener {
    override fun onClick(v: View?) {
        CommonDialogUtil.createConfirmDialog(card.context, "确认到店", "确认", R.color.red_d62f35,
                "取消", DialogInterface.OnClickListener { dialog, _ ->
            card.presenter.onArriveShopClick(orderCardModel.compoundOrderId(), orderCardModel.shopId, false)
            // Dismissed after the presenter call, so the dialog closes only once arrival has been
            // reported.
            dialog.dismiss()
        }, DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
        }).show()
    }
}
