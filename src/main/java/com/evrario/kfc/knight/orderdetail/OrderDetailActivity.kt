/*
 * Shows one order, named by the OrderId extra, in an OrderDetailFragment inside contentFl, which
 * netStateView wraps. requestOrderDetail runs OrderDetailTask through TasksRepository. A response
 * with data adds the fragment the first time and updates it afterwards, and sets the title from
 * the order status. Event bus messages drive reloads and closing, and the error view's retry click
 * goes through the same onEvent path.
 */
package com.evrario.kfc.knight.orderdetail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.base.BaseTitleActivityDelegate
import com.evrario.kfc.knight.base.KnightBaseActivity
import com.evrario.kfc.knight.managers.BusMessageManager
import com.evrario.kfc.knight.managers.RiderManager
import com.evrario.kfc.knight.managers.RiderType
import com.evrario.kfc.knight.model.BusMessage
import com.evrario.kfc.knight.model.BussMsgType
import com.evrario.kfc.knight.model.OrderModel
import com.evrario.kfc.knight.model.OrderStatus
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.task.OrderDetailTask
import com.pelverix.android.common.http.rx.TasksRepository
import kotlinx.android.synthetic.main.activity_order_detail.*
import org.greenrobot.eventbus.Subscribe

class OrderDetailActivity : KnightBaseActivity<BaseTitleActivityDelegate>(), OrderPageInterface {

    /**
     * Stays null until the first response with data arrives.
     */
    private var detailFragment: OrderDetailFragment? = null
    private var mOrderId: String? = null
    private var mOrderIds: String? = null

    @Subscribe
    override fun onEvent(event: BusMessage) {
        super.onEvent(event)
        when(event.mType){
            BussMsgType.CLOSE_ORDER_DETAIL -> finish()
            BussMsgType.REFRESH_ORDER_DETAIL -> requestOrderDetail()
            // A rider for whom isZhudianRider is true leaves the page. Any other rider reloads the
            // detail.
            BussMsgType.ORDER_STATUS_CHANGED -> if (RiderManager.getInstance().isZhudianRider()) finish() else requestOrderDetail()
            else -> {}
        }
    }

    override fun createActivityDelegate(): BaseTitleActivityDelegate = BaseTitleActivityDelegate(this, R.layout.activity_order_detail).apply {
        setTransparentTitle(false)
        setShowTitleBar(true)
    }

    override fun needLifecycleReport(): Boolean = true
    override fun reportTag(): String = "orderDetail"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDelegate.setTitle("订单详情")
        // Without an OrderId extra, mOrderId stays null and requestOrderDetail sends nothing.
        mOrderId = intent?.getStringExtra("OrderId")
        mOrderIds = intent?.getStringExtra("OrderIds")
        netStateView.setInnerView(contentFl)
        // The content starts hidden and its inner view gone before any response arrives.
        contentFl.visibility = View.INVISIBLE
        netStateView.getmInnerView().visibility = View.GONE
        // The error layout is inflated without a parent. Clicking it posts REFRESH_ORDER_DETAIL,
        // which comes back through onEvent and calls requestOrderDetail.
        View.inflate(this, R.layout.layout_kfn_common_error, null).run {
            setOnClickListener { BusMessageManager.getInstance().notify(BussMsgType.REFRESH_ORDER_DETAIL) }
            netStateView.customizeErrorView(this)
        }
        requestOrderDetail()
        createdTracking()
    }

    override fun finishActivity() {
        this.finish()
    }

    override fun getActivity(): AppCompatActivity {
        return this
    }

    override fun showLoadingDialog() {
        mDelegate.showLoadingDialog()
    }

    override fun dismissLoadingDialog() {
        mDelegate.dismissLoadingDialog()
    }

    private fun updateFragment(model: OrderModel) {
        // The run block builds and adds the fragment when detailFragment is null.
        // commitAllowingStateLoss lets the add go through even if the response arrives after the
        // activity's state was saved.
        detailFragment?.updateViews(model)  ?: run {
            detailFragment =  OrderDetailFragment.newInstance(model,mOrderIds)
            supportFragmentManager.beginTransaction().add(R.id.contentFl, detailFragment!!).commitAllowingStateLoss()
        }
        refreshTitleTextWithOrderStatus(model.orderStatus)
    }

    private fun refreshTitleTextWithOrderStatus(orderStatus:String?) {
        // Only Accepted, ArrivedInShop and Fetched change the title, and any other status keeps
        // the current one, such as the title from onCreate. For Fetched, a ZHUDIAN rider's title
        // depends on isInShop, and every other rider type gets the not-in-shop title.
        when{
            orderStatus == OrderStatus.Accepted.valueString()-> mDelegate.setTitle("待到店")
            orderStatus == OrderStatus.ArrivedInShop.valueString() -> mDelegate.setTitle("待取餐")
            orderStatus == OrderStatus.Fetched.valueString() -> {
                when(RiderManager.getInstance().riderType){
                    RiderType.ZHUDIAN -> {
                        if (RiderManager.getInstance().isInShop()) {
                            mDelegate.setTitle("已取餐")
                        } else {
                            mDelegate.setTitle("待送达")
                        }
                    }
                    else -> mDelegate.setTitle("待送达")
                }
            }
        }
    }

    /**
     * Lets showDataTracking run only on the first onFinish callback.
     */
    private var firstRefresh = true
    private fun requestOrderDetail() {
        mOrderId?.let{
            val task = OrderDetailTask(it)
            val listener = object : KnightOnSubscriberListener<OrderModel>() {
                override fun onStart() {}

                // State 1 is set first. A response without data then sets state 2, the same value
                // used on failure.
                override fun onsuccess(model: MotherModel<OrderModel>?) {
                    mDelegate.dismissLoadingDialog()
                    netStateView.setNetState(1)
                    model?.data?.let { updateFragment(it)} ?: run {
                        netStateView.setNetState(2)
                    }
                }

                override fun onfailure(e: Throwable?) {
                    mDelegate.dismissLoadingDialog()
                    netStateView.setNetState(2)
                    TasksRepository.getInstance().deleteTask(task)
                }

                override fun onFinish() {
                    detailFragment?.refreshComplete()
                    mDelegate.dismissLoadingDialog()
                    TasksRepository.getInstance().deleteTask(task)
                    if (firstRefresh) {
                        showDataTracking()
                        firstRefresh = false
                    }
                }
            }
            // The task is built through TasksRepository, and both onfailure and onFinish delete it
            // from that same repository.
            TasksRepository.getInstance().buildTask(task).activateTask(listener)
        }
    }

    companion object {
        /**
         * orderIds may be null. It is read back as the OrderIds extra and passed on to the
         * fragment.
         */
        fun navigate(activity: Activity, orderId: String, orderIds: String?) {
            Intent(activity, OrderDetailActivity::class.java).run {
                putExtra("OrderId", orderId)
                putExtra("OrderIds",orderIds)
                activity.startActivity(this)
            }
        }
    }

}
