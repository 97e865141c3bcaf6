/*
 * Toasts the outcome of a server reply.
 */
package com.evrario.kfc.knight.home

import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.pelverix.android.common.ui.toast.ToastHelper

internal object CompleteOrderToastStrategy : KnightOnSubscriberListener.ToastStrategyListener {
    override fun showToast(model: MotherModel<Any>) {
        // A nonzero errno toasts the server's errmsg, or a fixed failure text when errmsg is
        // empty; errno 0 toasts a fixed completion text.
        if (model.errno != 0) {
            if (model.errmsg.isNotEmpty()) {
                ToastHelper.getInstance().showToast(model.errmsg)
            } else {
                ToastHelper.getInstance().showToast("处理失败")
            }
        } else {
            ToastHelper.getInstance().showToast("已完成")
        }
    }
}
