/*
 * Asks the rider to confirm delivery once more, with the message as the title and the body view
 * hidden. One constructor hands the dialog to a caller's callback. The other sends the completion
 * request through the presenter and branches on the returned errno: it refreshes the shared order
 * list, re-shows this dialog, or toasts the server message. Loading is shown and hidden only when
 * the context is a HomeActivity.
 */
package com.evrario.kfc.knight.home.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.home.HomeActivity
import com.evrario.kfc.knight.home.HomeContract
import com.evrario.kfc.knight.managers.BasicOrderCardModel
import com.evrario.kfc.knight.managers.OrderListManager
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.widget.dialog.KFCBaseDialog
import com.pelverix.android.common.ui.dialog.CommonDialogUtil
import com.pelverix.android.common.ui.toast.ToastHelper

/**
 * 重新确认确认送达弹窗
 */
class ReConfirmCompleteOrderDialog : KFCBaseDialog {
    /**
     * Confirm does not dismiss here; the callback receives this dialog and decides whether to
     * close it, while Cancel only dismisses.
     */
    constructor(context: Context, msg: String, onConfirmFun: (dialog:Dialog) -> Unit) : super(context) {
        setContentView(rootView)
        this.title.text = msg
        contentView.visibility = View.GONE
        this.btnConfirm.text = "确认送达"
        this.btnCancel.text = "取消"
        btnCancel.setOnClickListener { dismiss() }
        btnConfirm.setOnClickListener {
            onConfirmFun(this)
        }
    }
    constructor(context: Context, orderCardModel: BasicOrderCardModel, msg: String, presenter: HomeContract.PresenterContract) : super(context) {
        setContentView(rootView)
        title.text = msg
        contentView.visibility = View.GONE
        btnConfirm.text = "确认送达"
        btnCancel.text = "取消"
        btnCancel.setOnClickListener { dismiss() }
        btnConfirm.setOnClickListener {
            presenter.onCompleteOrderClick(orderCardModel.orderId, orderCardModel.orderStatus, true, object : KnightOnSubscriberListener<Boolean>() {
                override fun onsuccess(model: MotherModel<Boolean>?) {
                    (context as? HomeActivity)?.hideLoading()
                    model?.run {
                        // A null model skips every branch, so nothing is refreshed or toasted;
                        // only errno 0 and the large-cash case refresh the order list.
                        when (errno) {
                            0 -> {
                                OrderListManager.getInstance().updateOrderList()
                            }
                            // Opens a new confirmation through the presenter, using the server's
                            // errmsg as its title, so the rider can confirm again.
                            MotherModel.ERR_COMPLETE_ILLEGAL -> {
                                presenter.showReConfirmCompleteOrderDialog(orderCardModel, errmsg)
                            }
                            // Shows a tip dialog carrying the server message, then still refreshes
                            // the order list.
                            MotherModel.ERR_COMPLETE_BIG_CASH -> {
                                CommonDialogUtil.createTipDialog(context, "请返回门店交款", errmsg, "知道了", R.color.color_333333, { dialog, _ ->
                                    dialog.dismiss()
                                }).show()
                                OrderListManager.getInstance().updateOrderList()
                            }
                            else -> ToastHelper.getInstance().showToast(errmsg)
                        }
                    }
                }

                // On failure only the loading indicator is hidden; this callback neither toasts
                // nor refreshes.
                override fun onfailure(e: Throwable?) {
                    (context as? HomeActivity)?.hideLoading()
                }

                override fun onStart() {
                    (context as? HomeActivity)?.showLoading()
                }
            }.apply {
                // Picks the toast text: a fixed completed message for errno 0, otherwise the
                // server errmsg, or a fixed failure text when errmsg is empty.
                this.setToastStrategyListener(object : KnightOnSubscriberListener.ToastStrategyListener {
                    override fun showToast(model: MotherModel<Any>) {
                        if (model.errno == 0) {
                            ToastHelper.getInstance().showToast("已完成")
                        } else {
                            if (model.errmsg.isNotEmpty()) {
                                ToastHelper.getInstance().showToast(model.errmsg)
                            } else {
                                ToastHelper.getInstance().showToast("处理失败")
                            }
                        }
                    }
                })
            })
            // Closes the dialog right after issuing the request, without waiting for any listener
            // callback.
            dismiss()
        }
    }

}
