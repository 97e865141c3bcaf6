/*
 * Holds the text and display flags for an order thumbnail card on top of the shared order-card
 * fields. The error button is hidden only for a big order with more than one suborder and a
 * nonzero isChildOrder.
 */
package com.evrario.kfc.knight.managers

data class OrderThumbnailCardModel(
    var takeButtonText: String = "",
    var orderIds: String = "",
    var enterpriseGroup: String = "",
    var enterpriseSubGroup: String = "",
    var qiyeNum: String = "",
    var showLeftTime: Boolean = false,
    var showDestination: Boolean = false,
    var showCallButton: Boolean = false,
    var showConfirmAndQuestionButton: Boolean = false
) : BasicOrderCardModel() {
    fun shouldShowErrorBtn(): Boolean {
        return if (isBigOrder && suborderNum > 1 && isChildOrder != 0) {
            false
        } else {
            true
        }
    }
}
