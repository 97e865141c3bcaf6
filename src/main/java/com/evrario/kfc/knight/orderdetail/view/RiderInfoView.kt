/*
 * Fills a rider card for a big order with up to three rows: one for the mother order and one or
 * two for child orders. refresh reads the model's big-order flag, sub-order count and each
 * sub-order's rider phone and name. It then shows the matching rows, marks riders with an empty
 * phone as unassigned, and hides the call button for those rows and for the row of the order being
 * viewed.
 */
package com.evrario.kfc.knight.orderdetail.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds
import com.evrario.kfc.knight.model.OrderModel

/**
 * Inflates its layout into itself at construction, so the ids looked up in refresh resolve inside
 * this view.
 */
class RiderInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(R.layout.view_rider_info_card, this)
    }

    /**
     * Only acts when isBigOrder is "1"; for any other value the rows keep whatever state the
     * layout or an earlier call left them in.
     */
    fun refresh(model: OrderModel) {
        if ("1" == model.isBigOrder) { // 大单情况
            // A null or non-numeric suborderNum counts as 0, so the card and mother row are only
            // shown for counts of 2 or more, e.g. "3" gives 3 > 1.
            if ((model.suborderNum?.toIntOrNull() ?: 0) > 1) {
                findViewById<LinearLayout>(ResourceIds.ViewIds.cardBigOrderInfo).visibility = View.VISIBLE
                findViewById<BigOrderRiderInfoView>(ResourceIds.ViewIds.itemRiderInfo1).visibility = View.VISIBLE
                // Only an empty phone means unassigned; a null phone or a missing mother falls to
                // the else branch and shows empty strings.
                if (model.suborderRiderInfo?.mother?.riderPhone == "") {
                    findViewById<BigOrderRiderInfoView>(ResourceIds.ViewIds.itemRiderInfo1).setText("母单", "未指派", "")
                    findViewById<BigOrderRiderInfoView>(ResourceIds.ViewIds.itemRiderInfo1).setCallButton(false)
                } else {
                    findViewById<BigOrderRiderInfoView>(ResourceIds.ViewIds.itemRiderInfo1).setText("母单", model.suborderRiderInfo?.mother?.riderPhone
                            ?: "",
                            model.suborderRiderInfo?.mother?.riderName ?: "")
                }
            }
            //当前所属单不显示呼叫按钮
            when(model.isChildOrder){
                "0" -> findViewById<BigOrderRiderInfoView>(ResourceIds.ViewIds.itemRiderInfo1).setCallButton(false)
                "1" -> findViewById<BigOrderRiderInfoView>(ResourceIds.ViewIds.itemRiderInfo2).setCallButton(false)
                "2" -> findViewById<BigOrderRiderInfoView>(ResourceIds.ViewIds.itemRiderInfo3).setCallButton(false)
            }
            // Exactly two sub-orders show the first child row and hide the third; every other
            // count, e.g. 3, takes the else branch and shows both child rows.
            if (model.suborderNum?.toIntOrNull() == 2) {
                findViewById<BigOrderRiderInfoView>(ResourceIds.ViewIds.itemRiderInfo2).visibility = View.VISIBLE
                if (model.suborderRiderInfo?.child1?.riderPhone == "") {
                    // Uses the two-argument setText, unlike the mother row, which passes an
                    // explicit empty third value.
                    findViewById<BigOrderRiderInfoView>(ResourceIds.ViewIds.itemRiderInfo2).setText("子单1", "未指派")
                    findViewById<BigOrderRiderInfoView>(ResourceIds.ViewIds.itemRiderInfo2).setCallButton(false)

                } else {
                    findViewById<BigOrderRiderInfoView>(ResourceIds.ViewIds.itemRiderInfo2).setText("子单1", model.suborderRiderInfo?.child1?.riderPhone
                            ?: "",
                            model.suborderRiderInfo?.child1?.riderName ?: "")
                }
                // Hidden explicitly so a third row shown by an earlier refresh with three
                // sub-orders does not linger.
                findViewById<BigOrderRiderInfoView>(ResourceIds.ViewIds.itemRiderInfo3).visibility = View.GONE
            } else {
                findViewById<BigOrderRiderInfoView>(ResourceIds.ViewIds.itemRiderInfo2).visibility = View.VISIBLE
                findViewById<BigOrderRiderInfoView>(ResourceIds.ViewIds.itemRiderInfo3).visibility = View.VISIBLE
                if (model.suborderRiderInfo?.child1?.riderPhone == "") {
                    findViewById<BigOrderRiderInfoView>(ResourceIds.ViewIds.itemRiderInfo2).setText("子单1", "未指派")
                    findViewById<BigOrderRiderInfoView>(ResourceIds.ViewIds.itemRiderInfo2).setCallButton(false)
                } else {
                    findViewById<BigOrderRiderInfoView>(ResourceIds.ViewIds.itemRiderInfo2).setText("子单1", model.suborderRiderInfo?.child1?.riderPhone
                            ?: "",
                            model.suborderRiderInfo?.child1?.riderName ?: "")
                }
                // The second child row follows the same empty-phone rule as the mother and first
                // child rows.
                if (model.suborderRiderInfo?.child2?.riderPhone == "") {
                    findViewById<BigOrderRiderInfoView>(ResourceIds.ViewIds.itemRiderInfo3).setText("子单2", "未指派")
                    findViewById<BigOrderRiderInfoView>(ResourceIds.ViewIds.itemRiderInfo3).setCallButton(false)
                } else {
                    findViewById<BigOrderRiderInfoView>(ResourceIds.ViewIds.itemRiderInfo3).setText("子单2", model.suborderRiderInfo?.child2?.riderPhone
                            ?: "",
                            model.suborderRiderInfo?.child2?.riderName ?: "")
                }
            }
        }
    }
}
