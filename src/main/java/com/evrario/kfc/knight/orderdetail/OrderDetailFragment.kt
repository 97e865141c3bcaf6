/*
 * Shows one order's detail page, built from an order model and an order-ids string passed in
 * fragment arguments. onViewCreated reads both back, and initViews wires pull-to-refresh and draws
 * the model through updateViews. A pull does not reload here; it only posts REFRESH_ORDER_DETAIL
 * on the message bus, and refreshComplete stops the spinner once new data is in. Tapping the card
 * area calls requestCardInfo, which opens a promote-card dialog when errno is 0 and otherwise
 * posts a refresh and shows a toast.
 */
package com.evrario.kfc.knight.orderdetail

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds
import com.evrario.kfc.knight.extensions.setOnClickListenerEx
import com.evrario.kfc.knight.managers.BusMessageManager
import com.evrario.kfc.knight.model.BussMsgType
import com.evrario.kfc.knight.model.CardInfoModel
import com.evrario.kfc.knight.model.OrderModel
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.task.CardInfoTask
import com.evrario.kfc.knight.orderdetail.view.OrderDetailAddressView
import com.evrario.kfc.knight.orderdetail.view.OrderDetailButtonView
import com.evrario.kfc.knight.orderdetail.view.OrderInfoView
import com.evrario.kfc.knight.orderdetail.view.RiderInfoView
import com.evrario.kfc.knight.views.PromoteCardDialog
import com.pelverix.android.common.http.rx.TasksRepository
import com.pelverix.android.common.mvp.base.kotlin.BaseFragment
import com.pelverix.android.common.ui.pulltorefresh.PullToRefreshBase
import com.pelverix.android.common.ui.pulltorefresh.PullToRefreshScrollView
import com.pelverix.android.common.ui.toast.ToastHelper

class OrderDetailFragment : BaseFragment() {

    /**
     * Read from arguments in onViewCreated and drawn by initViews once the view exists.
     */
    private var orderModel: OrderModel? = null
    /**
     * Not drawn here; it is only handed to the button view so its actions can use it.
     */
    private var orderIds: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_enterprise_order_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments may hold a model stored by an earlier updateViews call, which replaces the one
        // given to newInstance.
        orderModel = arguments?.getSerializable(ORDER_MODEL) as OrderModel
        orderIds = arguments?.getString(ORDER_IDS)
        initViews()
    }

    private fun initViews() {
        scrollView = requireView().findViewById(ResourceIds.ViewIds.orderDetailSv)
        val layout = requireView().findViewById<RelativeLayout>(ResourceIds.ViewIds.contentRl)
        layout.setVisibility(View.VISIBLE)
        // The same view id is looked up again here, so this listener goes on the view held in
        // scrollView.
        requireView().findViewById<PullToRefreshScrollView>(ResourceIds.ViewIds.orderDetailSv).setOnRefreshListener(PullToRefreshBase.OnRefreshListener<ScrollView> {
            BusMessageManager.getInstance().notify(BussMsgType.REFRESH_ORDER_DETAIL)
        })
        if (orderModel != null) {
            updateViews(orderModel!!)
        }
    }

    fun updateViews(model: OrderModel) {
        // A page the pager hasn't built yet keeps the model for onViewCreated.
        arguments?.putSerializable(ORDER_MODEL, model)
        // With no view yet, the model saved just above is drawn later by initViews.
        if (view == null) return
        val view = requireView().findViewById<OrderDetailAddressView>(ResourceIds.ViewIds.detailAddressView)
        view?.refresh(model)

        val view1 = requireView().findViewById<OrderInfoView>(ResourceIds.ViewIds.orderInfoView)
        view1?.refresh(model)


        // The rider section shows only when isBigOrder is "1" and suborderNum parses to more than
        // 1. For example, "3" shows it, while null or "abc" becomes 0 and hides it. The tips text
        // is only ever made visible here.
        if ("1" == model.isBigOrder && (model.suborderNum?.toIntOrNull() ?: 0) > 1) {
            val riderView = requireView().findViewById<RiderInfoView>(ResourceIds.ViewIds.riderInfoView)
            riderView?.refresh(model)

            val riderView1 = requireView().findViewById<RiderInfoView>(ResourceIds.ViewIds.riderInfoView)
            riderView1?.visibility = View.VISIBLE

            val tipsView = requireView().findViewById<TextView>(ResourceIds.ViewIds.tips)
            tipsView?.visibility = View.VISIBLE
        } else {
            val riderView2 = requireView().findViewById<RiderInfoView>(ResourceIds.ViewIds.riderInfoView)
            riderView2?.visibility = View.GONE
        }

        val view2 = requireView().findViewById<OrderDetailButtonView>(ResourceIds.ViewIds.detailButton)
        // The button row is chosen by order status inside the button view. The activity and
        // orderIds are passed through.
        view2?.showBtnWithOrderStatus(activity!!, model, orderIds)

        val layout = requireView().findViewById<ConstraintLayout>(ResourceIds.ViewIds.cardCl)
        // Only recommendEntrance == 1 shows the card area; any other value, including 0, hides it.
        layout.setVisibility(if (model.recommendEntrance == 1) View.VISIBLE else View.GONE)
        val view3 = requireView().findViewById<TextView>(ResourceIds.ViewIds.pushTv)
        view3.setText(model.buttonText)
        val view4 = requireView().findViewById<TextView>(ResourceIds.ViewIds.pushTipsTv)
        view4.setText(model.recommendText)
        val layout1 = requireView().findViewById<ConstraintLayout>(ResourceIds.ViewIds.cardCl)
        // The listener is set again on each update, so a tap always sends the orderId of the
        // latest model.
        layout1.setOnClickListenerEx {
            requestCardInfo(model.orderId)
        }
    }

    /**
     * Set in initViews and null before then, so an earlier refreshComplete does nothing.
     */
    private var scrollView: PullToRefreshScrollView? = null

    fun refreshComplete() {
        scrollView?.onRefreshComplete()
    }

    private fun requestCardInfo(orderId: String) {
        val task = CardInfoTask(orderId)
        // The task stays in the repository until onFinish or onfailure deletes it.
        TasksRepository.getInstance().buildTask(task).activateTask(object : KnightOnSubscriberListener<CardInfoModel>() {
            override fun onStart() {

            }

            override fun onsuccess(t: MotherModel<CardInfoModel>?) {
                if (t != null) {
                    // errno 0 means the card data is usable. Any other errno posts a refresh and
                    // toasts errmsg. A null response is ignored.
                    if (t.errno == 0) {
                        // The dialog is shown on the fragment's own fragmentManager with no tag.
                        PromoteCardDialog.newInstance(context!!, t.data!!) {
                        }.show(fragmentManager, null)
                    } else {
                        BusMessageManager.getInstance().notify(BussMsgType.REFRESH_ORDER_DETAIL)
                        ToastHelper.getInstance().showToast(t.errmsg)
                    }
                }
            }

            // An unusual error is handled like a nonzero errno: refresh the page and toast the
            // message.
            override fun onUnusualError(t: MotherModel<CardInfoModel>?) {
                BusMessageManager.getInstance().notify(BussMsgType.REFRESH_ORDER_DETAIL)
                ToastHelper.getInstance().showToast(t?.errmsg)

            }

            override fun onFinish() {
                TasksRepository.getInstance().deleteTask(task)
            }

            // Unlike the error paths, a failure only toasts and does not post a refresh.
            override fun onfailure(throwable: Throwable?) {
                ToastHelper.getInstance().showToast(throwable?.message)
                TasksRepository.getInstance().deleteTask(task)

            }
        })
    }

    companion object {
        const val ORDER_MODEL = "ORDER_MODEL"
        const val ORDER_IDS = "ORDER_IDS"


        /**
         * The model and ids go into arguments, which the framework keeps when it recreates the
         * fragment.
         */
        fun newInstance(orderModel: OrderModel, orderIds: String?): OrderDetailFragment {
            val fragment = OrderDetailFragment()
            val bundle = Bundle()
            bundle.putSerializable(ORDER_MODEL, orderModel)
            bundle.putString(ORDER_IDS, orderIds)
            fragment.arguments = bundle
            return fragment
        }
    }
}
