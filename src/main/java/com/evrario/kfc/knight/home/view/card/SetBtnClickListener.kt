/*
 * Dispatches a click on the card's big button by its current text. One text opens an arrival
 * confirm dialog that reports to the presenter, and the other starts a batch completion for the
 * first enterprise thumbnail card. Any other text, including null, matches no branch, so the click
 * does nothing.
 */
package com.evrario.kfc.knight.home.view.card

import kotlin.collections.firstOrNull

import android.content.DialogInterface
import android.view.View

import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.home.OperatorHandler
import com.evrario.kfc.knight.managers.OrderCardModel
import com.evrario.kfc.knight.managers.OrderEnterpriseThumbnailCardModel
import com.pelverix.android.common.ui.dialog.CommonDialogUtil

internal class SetBtnClickListener(val card: ViewOrderCard, val orderCardModel: OrderCardModel) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Branches match only on exact string equality with bigButtonText.
        when (orderCardModel.bigButtonText) {
            "确认到店" -> {
                // Builds the same dialog and makes the same presenter call as
                // LeftTimeClickListener, and cancel only dismisses the dialog.
                CommonDialogUtil.createConfirmDialog(card.context, "确认到店", "确认", R.color.red_d62f35,
                        "取消", DialogInterface.OnClickListener { dialog, _ ->
                    card.presenter.onArriveShopClick(orderCardModel.compoundOrderId(), orderCardModel.shopId, false)
                    dialog.dismiss()
                }, DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                }).show()
            }
            "批量送达" -> {
                (orderCardModel.cardList?.let { it.firstOrNull() } as? OrderEnterpriseThumbnailCardModel)?.apply {
                    // Runs only when cardList is non-null and firstOrNull yields an enterprise thumbnail
                    // card; otherwise the click is ignored.
                    OperatorHandler.batchDone(card.context, enterpriseGroup, enterpriseSubGroup, subCards.size, destination)
                }
            }
        }
    }
}
