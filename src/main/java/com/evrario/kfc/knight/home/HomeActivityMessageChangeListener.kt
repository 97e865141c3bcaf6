/*
 * Keeps the home screen's new-message banner in step with order message changes from
 * OrderMessageManager. When any cancel, recall or modify list holds entries, the banner shows the
 * manager's current message text, and a click on it opens the activity's message dialog. Otherwise
 * the banner is hidden and its listener is swapped for a no-op.
 */
package com.evrario.kfc.knight.home

import android.view.View
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.managers.OrderMessageManager
import com.evrario.kfc.knight.model.OrderMessageListModel

internal class HomeActivityMessageChangeListener(val activity: HomeActivity) : OrderMessageManager.OnMessageChangeListener {

    override fun onMessageChanged(model: OrderMessageListModel?) {
        when {
            // A null model and a model whose lists are all null or empty both hide the banner.
            model == null -> {
                activity.mRlNewMsgTip.visibility = View.GONE
                activity.mRlNewMsgTip.setOnClickListener(NoopClickListener)
            }
            // A list counts only if it is non-null and non-empty, because `== true` turns a null
            // result into false.
            model.cancel_order_message_list?.isNotEmpty() == true
                    || model.recall_order_message_list?.isNotEmpty() == true
                    || model.modify_order_message_list?.isNotEmpty() == true -> {
                with(activity.mRlNewMsgTip) {
                    // The `!!` throws if the manager has no message text while a list is
                    // non-empty.
                    findViewById<TextView>(R.id.tv_new_msg_tip).text = OrderMessageManager.getInstance().messageText!!
                    setOnClickListener(OnMessageChangedClickListener(this@HomeActivityMessageChangeListener))
                    visibility = View.VISIBLE
                }
            }
            else -> {
                activity.mRlNewMsgTip.visibility = View.GONE
                activity.mRlNewMsgTip.setOnClickListener(NoopClickListener)
            }
        }
    }

    private object NoopClickListener : View.OnClickListener {

        override fun onClick(view: View?) {}
    }

    private class OnMessageChangedClickListener(listener: HomeActivityMessageChangeListener) : View.OnClickListener {

        private val activity: HomeActivity = listener.activity

        override fun onClick(view: View) {
            activity.showMessageDialog()
        }
    }
}
