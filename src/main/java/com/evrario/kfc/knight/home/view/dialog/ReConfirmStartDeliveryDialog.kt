/*
 * Asks the rider to confirm leaving the store, by default warning that being over 500 m away
 * counts as a violation.
 */
package com.evrario.kfc.knight.home.view.dialog

import android.content.Context
import android.view.View
import com.evrario.kfc.knight.home.HomeContract
import com.evrario.kfc.knight.widget.dialog.KFCBaseDialog

class ReConfirmStartDeliveryDialog(context: Context, content: String = "位置距离店铺超过500米，确认离店将会记为违规", presenter: HomeContract.PresenterContract) : KFCBaseDialog(context) {
    init {
        setContentView(rootView)
        this.title.text = content
        contentView.visibility = View.GONE
        this.btnConfirm.text = "确认离店"
        this.btnCancel.text = "取消"
        btnCancel.setOnClickListener { dismiss() }
        btnConfirm.setOnClickListener {
            // Confirming reruns the start-delivery action with validateStartStates set to true,
            // then closes the dialog.
            presenter.onStartDeliveryClick(validateStartStates = true)
            dismiss()
        }
    }
}
