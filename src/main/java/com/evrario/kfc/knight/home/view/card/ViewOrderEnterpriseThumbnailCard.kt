/*
 * Shows a group of enterprise orders as one card: update binds an
 * OrderEnterpriseThumbnailCardModel to the header, order count, time left, navigation, destination
 * and a list of child ViewOrderThumbnailCard rows, and sets their click actions. The count view's
 * click flips cardModel.showList and calls update again, so the model's flags are shared state.
 * Button presses on child rows go to onConfirmClicked or onErrorClicked, which are read when the
 * click happens.
 */
package com.evrario.kfc.knight.home.view.card

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.util.dpToPx
import com.evrario.kfc.knight.extensions.hidden
import com.evrario.kfc.knight.home.OperatorHandler
import com.evrario.kfc.knight.home.view.element.LeftTimeView
import com.evrario.kfc.knight.managers.OrderEnterpriseThumbnailCardModel
import com.evrario.kfc.knight.managers.OrderThumbnailCardModel
import com.evrario.kfc.knight.navigation.MapNavigationGaoDeActivity
import com.evrario.kfc.knight.orderdetail.EnterpriseOrderDetailActivity
import com.pelverix.android.common.ui.dialog.CommonDialogUtil
import kotlinx.android.synthetic.main.view_order_enterprise_thumbnail_card.view.*

class ViewOrderEnterpriseThumbnailCard @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttr) {

    init {
        // Inflating here, before any update, gives the synthetic view properties used below
        // something to resolve to.
        View.inflate(context, R.layout.view_order_enterprise_thumbnail_card, this)
    }

    // Called with a child row's own model when that row's confirm button is pressed. If it is
    // null, the click does nothing.
    var onConfirmClicked: ((OrderThumbnailCardModel)->Unit)? = null
    var onErrorClicked: ((OrderThumbnailCardModel)->Unit)? = null

    fun update(cardModel: OrderEnterpriseThumbnailCardModel) {
        ivMarkerInEnterThumbCard.hidden = !cardModel.showHeader
        // The divider shows only when the header shows and something sits below it. With
        // showHeader true, showList false and showDestination false, it is hidden.
        divideViewInEnterThumbCard.hidden = !cardModel.showHeader || (!cardModel.showList && !cardModel.showDestination)
        // The tip and the take button depend on the same fixed prompt text. When takeButtonText
        // equals it, the tip shows and the button hides. Empty text hides both.
        tipTv.hidden = cardModel.takeButtonText != "请依次开柜取餐"
        btnTakeOrderInEnterThumbCard.hidden = cardModel.takeButtonText.isEmpty() || cardModel.takeButtonText == "请依次开柜取餐"
        btnTakeOrderInEnterThumbCard.text = cardModel.takeButtonText
        // Each update replaces the listener so it uses the current model. If batchTakeStatus is
        // null or notInCabinNum is 0, the click does nothing.
        btnTakeOrderInEnterThumbCard.setOnClickListener {
            // Nothing in the cabinet yet: fetch the whole batch directly
            if(cardModel.batchTakeStatus != null && cardModel.batchTakeStatus!!.inCabinNum == 0 && cardModel.batchTakeStatus!!.notInCabinNum != 0){
                // The number of sub cards is passed as the batch size.
                OperatorHandler.batchFetch(context,cardModel.enterpriseGroup,cardModel.enterpriseSubGroup,cardModel.subCards.size,cardModel.needTakePhoto)
            // Some orders already in the cabinet: confirm before fetching only the rest
            }else if(cardModel.batchTakeStatus != null && cardModel.batchTakeStatus!!.inCabinNum != 0 && cardModel.batchTakeStatus!!.notInCabinNum !=0){
                // The message puts in the in-cabinet and not-in-cabinet counts. Only the confirm
                // button calls partlyBatchFetch before closing the dialog.
                CommonDialogUtil.createConfirmDialog(context,"当前有${cardModel.batchTakeStatus!!.inCabinNum}单被放入餐柜， 仅可批量取餐${cardModel.batchTakeStatus!!.notInCabinNum}单，取餐前请检查商品、核对备注与发票 ","确定",R.color.red_d62f35,"取消",
                    DialogInterface.OnClickListener { dialog, _ ->
                    OperatorHandler.partlyBatchFetch(context,cardModel.enterpriseGroup,cardModel.enterpriseSubGroup,cardModel.needTakePhoto)
                        dialog.dismiss()
                },DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                }).show()
            }
        }
        // These helpers each set one section's visibility and return early when it is hidden, so
        // hidden sections keep their old content.
        updateCount(cardModel)
        updateLeftTime(cardModel)
        updateNavigation(cardModel)
        updateDest(cardModel)
        updateCardList(cardModel)
        enterpriseThumbnailCardView.setOnClickListener {
            // The detail screen opens with the first sub card's ids. An empty list, or a context
            // that is not an Activity, makes the click do nothing.
            cardModel.subCards.firstOrNull()?.let {
                (context as? Activity)?.let { activity ->
                    EnterpriseOrderDetailActivity.navigate(activity, it.enterpriseGroup, it.enterpriseSubGroup, it.orderId, it.orderIds)
                }
            }
        }

    }

    private fun updateCount(cardModel: OrderEnterpriseThumbnailCardModel) {
        orderCountViewInEnterThumbCard.hidden = !cardModel.showHeader
        if (orderCountViewInEnterThumbCard.hidden) return
        orderCountViewInEnterThumbCard.update(
            "共 ${cardModel.subCards.size} 单", cardModel.showList
        )
        (orderCountViewInEnterThumbCard.layoutParams as LayoutParams).apply {
            // The left margin is 25dp when the time-left block shows, otherwise 55dp.
            leftMargin = dpToPx(context, if (cardModel.showLeftTime) 25f else 55f)
        }.let {
            orderCountViewInEnterThumbCard.layoutParams = it
        }
        orderCountViewInEnterThumbCard.setOnClickListener {
            // Flipping showList and running update again rebuilds the list and redraws the count
            // view's expanded state.
            cardModel.showList = !cardModel.showList
            update(cardModel)
        }
    }

    private fun updateLeftTime(model: OrderEnterpriseThumbnailCardModel) {
        leftTimeWrapperInEnterThumbCard.hidden = !model.showLeftTime
        if (leftTimeWrapperInEnterThumbCard.hidden) return
        leftTimeViewInEnterThumbCard.update(
            LeftTimeView.LeftModel(
                model.leftTimeLeftText,
                model.leftTimeNumText,
                model.leftTimeColor
            )
        )
    }

    private fun updateNavigation(cardModel: OrderEnterpriseThumbnailCardModel) {
        navigateWrapperInEnterThumbCard.hidden = !cardModel.showNavigation
        if (navigateWrapperInEnterThumbCard.hidden) return
        tvNavigateMainInEnterThumbCard.text = cardModel.navigationAddress
        // When showButtons is false, only the arrow is hidden. Its click listener is still set.
        iconNavigateRightInEnterThumbCard.hidden = !cardModel.showButtons
        iconNavigateRightInEnterThumbCard.setOnClickListener {
            // A null navigateBean makes the click do nothing.
            cardModel.navigateBean?.let { navigateBean ->
                MapNavigationGaoDeActivity.startNavigation(context, navigateBean)
            }
        }
    }

    private fun updateDest(model: OrderEnterpriseThumbnailCardModel) {
        destWrapperInEnterThumbCard.hidden = !model.showDestination
        if (destWrapperInEnterThumbCard.hidden) return
        tvDestInEnterThumbCard.text = model.destination

    }

    private fun updateCardList(model: OrderEnterpriseThumbnailCardModel) {
        cardListInEnterThumbCard.hidden = !model.showList
        if (cardListInEnterThumbCard.hidden) return
        // Clearing first keeps repeated updates, such as from the count toggle, from adding the
        // rows twice.
        cardListInEnterThumbCard.removeAllViews()
        model.subCards.forEachIndexed { index, cardModel ->
            val showDivider = index + 1
            ViewOrderThumbnailCard(context).run {
                setData(
                    cardModel,
                    !model.showDestination && showDivider == model.subCards.size
                )
                LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).let {
                    this@ViewOrderEnterpriseThumbnailCard.cardListInEnterThumbCard.addView(this, it)
                }
                // The buttons are found inside this child row's own views, so each listener passes
                // that row's model.
                findViewById<TextView>(R.id.btnErrorOrderInOrderThumbnailCard).setOnClickListener {
                    onErrorClicked?.invoke(cardModel)
                }
                findViewById<TextView>(R.id.btnConfirmInOrderThumbnailCard).setOnClickListener {
                    onConfirmClicked?.invoke(cardModel)
                }
            }
        }
    }


}
