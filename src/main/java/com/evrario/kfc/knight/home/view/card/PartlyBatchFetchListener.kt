/*
 * On a dialog button click, starts a partial batch fetch for the enterprise thumbnail card's
 * group, subgroup and photo flag, then dismisses the dialog.
 */
package com.evrario.kfc.knight.home.view.card

import android.content.DialogInterface

import com.evrario.kfc.knight.home.OperatorHandler
import com.evrario.kfc.knight.managers.OrderEnterpriseThumbnailCardModel

internal class PartlyBatchFetchListener(private val thisApply: OrderEnterpriseThumbnailCardModel,
                               private val outer: ViewOrderCardLeftTimeClickListener) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The context comes from the card held by outer, not from the dialog.
        OperatorHandler.partlyBatchFetch(outer.card.context, thisApply.enterpriseGroup, thisApply.enterpriseSubGroup, thisApply.needTakePhoto)
        dialog.dismiss()
    }
}
