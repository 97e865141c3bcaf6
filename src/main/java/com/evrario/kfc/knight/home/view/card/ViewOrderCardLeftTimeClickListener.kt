/*
 * Handles taps on an order card's pickup button by choosing between an immediate batch pickup and
 * a confirmation dialog. For orders with showQiyeIcon set, it reads the inCabinNum and
 * notInCabinNum counts in batchTakeStatus and uses the first entry of cardList for the group data.
 * Other orders always get a confirmation dialog that leads to SendConfirmListener.
 */
package com.evrario.kfc.knight.home.view.card

import kotlin.collections.firstOrNull
import android.view.View
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.home.OperatorHandler
import com.evrario.kfc.knight.managers.OrderCardModel
import com.evrario.kfc.knight.managers.OrderEnterpriseThumbnailCardModel
import com.pelverix.android.common.ui.dialog.CommonDialogUtil

/**
 * 去取菜按钮监听
 */
internal class ViewOrderCardLeftTimeClickListener(val card: ViewOrderCard, val orderCardModel: OrderCardModel) :
    View.OnClickListener {
    /**
     * The view argument is unused; every dialog is built on the card's context.
     */
    override fun onClick(view: View?) {
        // 把商品取走
        if (orderCardModel.showQiyeIcon) {
            // A null batchTakeStatus fails this check and the next one, so the click does nothing.
            // With inCabin 0 and notInCabin 3, pickup starts at once. With 2 and 3, a dialog asks
            // first. With notInCabin 0, nothing happens.
            if (orderCardModel.batchTakeStatus?.inCabinNum == 0 && orderCardModel.batchTakeStatus!!.notInCabinNum != 0) {
                // 没有订单放入餐柜，直接批量取餐
                val subCard: OrderEnterpriseThumbnailCardModel =
                    (orderCardModel.cardList?.let { it.firstOrNull() } as? OrderEnterpriseThumbnailCardModel)
                        ?: return
                // The order count passed here is the first sub-card's subCards size. If cardList
                // is empty or its first entry is another type, the return above ends the click
                // silently.
                OperatorHandler.batchFetch(
                    card.context,
                    subCard.enterpriseGroup,
                    subCard.enterpriseSubGroup,
                    subCard.subCards.size,
                    subCard.needTakePhoto
                )
            } else if (orderCardModel.batchTakeStatus != null &&
                orderCardModel.batchTakeStatus!!.inCabinNum != 0 &&
                orderCardModel.batchTakeStatus!!.notInCabinNum != 0
            ) {
                // 部分订单已放入餐柜，确认后批量取餐
                val subCard: OrderEnterpriseThumbnailCardModel =
                    (orderCardModel.cardList?.let { it.firstOrNull() } as? OrderEnterpriseThumbnailCardModel)
                        ?: return
                // The message shows both counts. Confirming goes to PartlyBatchFetchListener,
                // which gets the sub-card and this listener.
                CommonDialogUtil.createConfirmDialog(
                    card.context,
                    "当前有${orderCardModel.batchTakeStatus!!.inCabinNum}单被放入餐柜， 仅可批量取餐${orderCardModel.batchTakeStatus!!.notInCabinNum}单，取餐前请检查商品、核对备注与发票 ",
                    "确定",
                    R.color.red_d62f35,
                    "取消",
                    PartlyBatchFetchListener(subCard, this),
                    LeftTimeDismissListener
                ).show()
            }
        } else {
            // 提示是否需要取菜
            if (orderCardModel.isBigOrder && orderCardModel.suborderNum > 1) {
                // This warning needs more than one suborder, so a big order with suborderNum 1
                // gets the plain dialog below.
                CommonDialogUtil.createConfirmDialog(
                    card.context,
                    "确认全部取餐",
                    "该单为大额订单，有 ${orderCardModel.suborderNum} 单关联订单，请核对其他骑手取餐情况。 ",
                    "确认取餐",
                    R.color.red_d62f35,
                    "取消",
                    SendConfirmListener(this),
                    LeftTimeDismissListener
                ).show()
            } else {
                // This dialog has the same confirm and dismiss listeners as the big-order one;
                // only the wording differs.
                CommonDialogUtil.createConfirmDialog(
                    card.context,
                    "取货前请检查商品、核对备注与发票",
                    "确认",
                    R.color.red_d62f35,
                    "取消",
                    SendConfirmListener(this),
                    LeftTimeDismissListener
                ).show()
            }
        }
    }
}
