/*
 * Builds a RecyclerView adapter listing three order-problem actions for one order. Tapping a row
 * opens the matching order-problem screen with this order's id and status, and the price as well
 * for compensation. The data, adapter and group are all wired up in the constructor, so mAdapter
 * is ready as soon as the object exists. After any row is tapped, the caller's OnItemClickListener
 * is notified.
 */
package com.evrario.kfc.knight.widget

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.orderdetail.orderproblem.DeliveryFailActivity
import com.evrario.kfc.knight.orderdetail.orderproblem.OrderCompensateActivity
import com.evrario.kfc.knight.orderdetail.orderproblem.OrderSupplementActivity
import com.evrario.kfc.knight.util.dpToPx
import com.pelverix.android.common.ui.widget.recyclerview.ComRecyclerViewAdapter
import com.pelverix.android.common.ui.widget.recyclerview.ComViewHolderKt

class OrderProblemSelectorAdapterBuilder(val activity: Activity, val orderId: String, val orderStatus: String, val orderPrice: String, val onItemClickListener: OnItemClickListener) {

    /**
     * Declared above the init block so it is already initialised when init calls initData;
     * property initialisers and init blocks run in source order.
     */
    private var mList = ArrayList<MenuBean>()
    val mAdapter: ComRecyclerViewAdapter<MenuBean>

    /**
     * The rows are filled before the adapter receives the list through setGroup, so the adapter is
     * never handed an empty group.
     */
    init {
        initData()
        mAdapter = initMapAdapter()
        mAdapter.setGroup(mList)
    }

    /**
     * Nested type, so the unqualified MenuBean in this file means this class and not
     * com.evrario.kfc.knight.navigation.MenuBean.
     */
    class MenuBean {
        var action: String? = null
        var title: String? = null
    }

    private fun initData() {
        val menuBean1 = MenuBean()
        menuBean1.action = "sendFailReason"
        menuBean1.title = "送单失败"
        mList.add(menuBean1)

        val menuBean2 = MenuBean()
        menuBean2.action = "compensate"
        menuBean2.title = "线下赔付"
        mList.add(menuBean2)

        val menuBean3 = MenuBean()
        menuBean3.action = "supplement"
        menuBean3.title = "订单补送"
        mList.add(menuBean3)
    }

    private fun initMapAdapter(): ComRecyclerViewAdapter<MenuBean> {
        return object : ComRecyclerViewAdapter<MenuBean>(activity, R.layout.item_problem_select_layout) {
            override fun convert(comViewHolderKt: ComViewHolderKt, mapMenuBean: MenuBean, position: Int, viewType: Int) {
                val layoutParams = comViewHolderKt.itemView.layoutParams as RecyclerView.LayoutParams
                        ?: RecyclerView.LayoutParams(-1, -2)
                // Each row is forced to 60dp tall, converted with the activity's display metrics
                // via dpToPx.
                layoutParams.height = dpToPx(activity, 60f)
                (comViewHolderKt.getView<View>(R.id.item_name_text) as TextView).text = mapMenuBean.title
                comViewHolderKt.itemView.layoutParams = layoutParams
                comViewHolderKt.itemView.setOnClickListener {
                    // An action with no matching branch opens nothing, but the listener below is
                    // still invoked.
                    when (mapMenuBean.action) {
                        "sendFailReason" -> DeliveryFailActivity.navigate(activity = activity, orderId = orderId, orderStatus = orderStatus)
                        "compensate" -> {
                           OrderCompensateActivity.navigate(activity = activity, orderId = orderId, orderStatus = orderStatus, orderPrice = orderPrice)
                        }
                        "supplement" -> OrderSupplementActivity.navigate(activity = activity, orderId = orderId, orderStatus = orderStatus)
                    }
                    // Called after every click, once the target screen has been requested. The
                    // tapped row view is passed along.
                    onItemClickListener.onClick(it)
                }
            }
        }
    }

    /**
     * Lets the owner react to a selection, for example by closing whatever is showing this
     * adapter.
     */
    interface OnItemClickListener {
        fun onClick(v: View)
    }
}
