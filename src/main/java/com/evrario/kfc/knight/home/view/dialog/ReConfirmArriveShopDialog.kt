/*
 * Asks the user to confirm arrival at a shop, showing msg as the title with the body hidden and a
 * cancel button that only dismisses. One constructor sends onArriveShopClick to the presenter with
 * true, then dismisses.
 */
package com.evrario.kfc.knight.home.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import com.evrario.kfc.knight.home.HomeContract
import com.evrario.kfc.knight.widget.dialog.KFCBaseDialog

class ReConfirmArriveShopDialog : KFCBaseDialog {
    constructor(context: Context, orderId: String?, shopId: String?, msg: String, presenter: HomeContract.PresenterContract) : super(context) {
        this.setContentView(rootView)
        title.text = msg
        contentView.visibility = View.GONE
        btnConfirm.text = "确认到店"
        btnCancel.text = "取消"
        btnCancel.setOnClickListener {
            this.dismiss()
        }
        btnConfirm.setOnClickListener {
            presenter.onArriveShopClick(orderId, shopId, true)
            this.dismiss()
        }
    }

    constructor(context: Context, orderId: String?, shopId: String?, msg: String, onConfirmFun: (dialog: Dialog) -> Unit) : super(context) {
        this.setContentView(rootView)
        title.text = msg
        contentView.visibility = View.GONE
        btnConfirm.text = "确认到店"
        btnCancel.text = "取消"
        btnCancel.setOnClickListener {
            this.dismiss()
        }
        btnConfirm.setOnClickListener {
            // This constructor leaves dismissing the dialog to the callback, which receives it.
            onConfirmFun(this)
        }
    }

}
