/*
 * Shows a group of enterprise delivery orders as a row of numbered tabs over a pager holding one
 * detail fragment per order. onCreate reads the group, sub-group and starting order id from the
 * intent, wires the tab list and pager, and requests the group detail. Each successful response
 * replaces orderModels and tabCount, picks the selected tab, and updates or rebuilds the fragment
 * list. The tab row, pager and title all follow selectedTab through updateTab, and each title
 * refresh also rebuilds the right-hand batch button from the order statuses. Bus events and batch
 * fetch or deliver actions either request the detail again or close the screen when it holds a
 * single order.
 */
package com.evrario.kfc.knight.orderdetail

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.base.BaseTitleActivityDelegate
import com.evrario.kfc.knight.base.KnightBaseActivity
import com.evrario.kfc.knight.home.OperatorHandler
import com.evrario.kfc.knight.managers.BusMessageManager
import com.evrario.kfc.knight.managers.RiderManager
import com.evrario.kfc.knight.managers.RiderType
import com.evrario.kfc.knight.model.BusMessage
import com.evrario.kfc.knight.model.BussMsgType
import com.evrario.kfc.knight.model.EnterpriseGroupOrderDetailModel
import com.evrario.kfc.knight.model.OrderModel
import com.evrario.kfc.knight.model.OrderStatus
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.task.EnterpriseGroupOrderdetailTask
import com.evrario.kfc.knight.orderdetail.view.EnterpriseTabItemView
import com.pelverix.android.common.http.rx.TasksRepository
import com.pelverix.android.common.ui.dialog.CommonDialogUtil
import com.pelverix.android.common.ui.recyclerview.RecyclerViewDelegate
import com.pelverix.android.common.ui.toast.ToastHelper
import com.pelverix.android.common.ui.viewpager.FragmentPagerAdapter
import com.pelverix.android.common.ui.widget.netstateview.NetStateView
import kotlinx.android.synthetic.main.activity_enterprise_order_detail.*
import org.greenrobot.eventbus.Subscribe

class EnterpriseOrderDetailActivity : KnightBaseActivity<BaseTitleActivityDelegate>(), OrderPageInterface {
    lateinit internal var enterpriseGroup: String
    lateinit internal var enterpriseSubGroup: String
    private var orderIds: String? = null
    /**
     * Last order list received, null until the first successful response; its indexes line up with
     * the tabs and with fragments.
     */
    private var orderModels: List<OrderModel>? = null
    /**
     * Index into orderModels and fragments; reset to 0 when a new list is no longer long enough to
     * hold it.
     */
    private var selectedTab = 0
    /**
     * Size of the last list received; the tab adapter reads it for its item count and the batch
     * calls receive it as the order count.
     */
    private var tabCount = 0
    private lateinit var fromOrderId: String
    /**
     * Makes showDataTracking run once, in the first request's onFinish.
     */
    private var firstRefresh = true
    /**
     * One fragment per order, kept index-aligned with orderModels and served directly by the pager
     * adapter.
     */
    private var fragments = arrayListOf<OrderDetailFragment>()
    /**
     * When true, the next success selects the tab matching fromOrderId instead of keeping
     * selectedTab; onFinish clears it and a response with more orders than tabCount sets it again.
     */
    private var isInitRequest = true

    override fun createActivityDelegate(): BaseTitleActivityDelegate {
        return BaseTitleActivityDelegate(this, R.layout.activity_enterprise_order_detail).also { delegate ->
            delegate.setTransparentTitle(false)
            delegate.setShowTitleBar(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // navigate() puts all three of these extras, which these lateinit properties need before
        // any request runs.
        enterpriseGroup = intent.getStringExtra(ENTERPRISE_GROUP)
        enterpriseSubGroup = intent.getStringExtra(ENTERPRISE_SUB_GROUP)
        fromOrderId = intent.getStringExtra(ENTERPRISE_ORDER_ID)
        mDelegate.setTitle("订单详情")
        initViews()
        requestOrderDetail()
        createdTracking()
    }

    private fun initViews() {
        tabRv.canRefresh = false
        tabRv.canLoadMore = false
        tabRv.orientation = LinearLayoutManager.HORIZONTAL
        tabRv.delegate(object : RecyclerViewDelegate<EnterpriseTabItemView> {
            // Read at bind time, so tabRv.refreshData() must follow any change to tabCount.
            override fun itemCount(): Int = tabCount
            override fun itemView(position: Int, parent: ViewGroup): EnterpriseTabItemView = EnterpriseTabItemView(this@EnterpriseOrderDetailActivity)
            override fun update(itemView: EnterpriseTabItemView, position: Int) {
                // Labels are 1-based: position 0 shows the suffix 1, position 2 shows 3.
                itemView.updateTitle("企业送${position + 1}")
                itemView.chooseItem(position == selectedTab)
            }

            // Clicks and page swipes both go through updateTab, so the tabs, pager and title stay
            // in step.
            override fun itemClicked(position: Int) {
                updateTab(position)
            }

        })
        fragmentsVp.offscreenPageLimit = 1
        fragmentsVp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                updateTab(position)
            }

        })
        // The adapter reads the live fragments list, so every change to it must be followed by
        // notifyDataSetChanged, as updateFragment does.
        fragmentsVp.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment = fragments[position]
            override fun getCount(): Int = fragments.size
        }
        netStateView.setInnerView(contentCl)
        // Content stays hidden until a response sets netStateView's state.
        contentCl.visibility = View.INVISIBLE
        netStateView.getmInnerView().visibility = View.GONE
        netStateView.customizeErrorView(View.inflate(this, R.layout.layout_kfn_common_error, null).apply {
            setOnClickListener {
                // Posts REFRESH_ORDER_DETAIL, which onEvent below turns into a new
                // requestOrderDetail call.
                BusMessageManager.getInstance().notify(BussMsgType.REFRESH_ORDER_DETAIL)
            }
        })
    }

    /**
     * Setting currentItem can fire onPageSelected, which calls back here with the same position.
     * The title changes only when that order has a non-null status.
     */
    private fun updateTab(position: Int) {
        selectedTab = position
        fragmentsVp.currentItem = position
        // getOrNull() skips an index past the list, just as a null list is skipped.
        orderModels?.getOrNull(position)?.let {
            val status = it.orderStatus
            if (status != null) {
                refreshTitleWithOrderStatus(status)
            }
        }
        tabRv.refreshData()
        tabRv.scrollToIndex(position)
    }

    private fun initSelectedTab() {
        // Example: if fromOrderId matches the third order, index is 2 and that tab opens; with no
        // match or no list, tab 0 opens.
        val index = orderModels?.indexOfFirst { it.orderId == fromOrderId } ?: -1
        updateTab(if (index == -1) 0 else index)
    }

    private fun updateViews(orderModels: List<OrderModel>) {
        updateFragment(orderModels)
    }

    /**
     * Only three statuses change the title; any other status keeps the previous title, but the
     * right-hand button is still refreshed.
     */
    private fun refreshTitleWithOrderStatus(orderStatus: String) {
        if (orderStatus == OrderStatus.Accepted.valueString()) {
            mDelegate.setTitle("待到店")
        } else if (orderStatus == OrderStatus.ArrivedInShop.valueString()) {
            mDelegate.setTitle("待取餐")
        } else if (orderStatus == OrderStatus.Fetched.valueString()) {
            when {
                // For a ZHUDIAN rider who is in the shop, fetched orders show the fetched title;
                // every other rider gets the deliver title.
                RiderManager.getInstance().riderType == RiderType.ZHUDIAN -> when {
                    RiderManager.getInstance().isInShop() -> mDelegate.setTitle("已取餐")
                    else -> mDelegate.setTitle("待送达")
                }
                else -> mDelegate.setTitle("待送达")
            }
        }
        refreshTitleRightView()
    }

    internal fun isNeedTakePhoto(): Boolean {
        // True if any order needs a photo; the batch-fetch calls receive this flag. A null list
        // gives false.
        return orderModels?.any {
            it.isNeedTakePhoto()
        } ?: false
    }

    /**
     * Right-hand button cases, in order: any order waiting for pickup gives batch fetch; otherwise
     * an all-fetched list for a ZHUDIAN rider in the shop gives a grey button with no action;
     * otherwise any fetched order gives batch deliver; otherwise the button is hidden.
     */
    private fun refreshTitleRightView() {
        orderModels?.firstOrNull {
            it.orderStatus == OrderStatus.ArrivedInShop.valueString()
        }?.apply {
            //存在待取餐
            mDelegate.getTitleView().findViewById<TextView>(R.id.rightText).visibility = View.VISIBLE
            mDelegate.getTitleView().findViewById<TextView>(R.id.rightText).text = "批量取餐"
            // Built when the title refreshes, so the click handler uses this snapshot, not the
            // list as it is at click time.
            val remainUnFetchList = orderModels?.filter {
                it.orderStatus == OrderStatus.ArrivedInShop.valueString()
            } ?: listOf()
            // The first colour is used when at least one waiting order has no cabinetInfo; the
            // second when every waiting order has one.
            if (remainUnFetchList.any { it.cabinetInfo == null })
                mDelegate.getTitleView().findViewById<TextView>(R.id.rightText).setTextColor(Color.parseColor("#333333"))
            else {
                mDelegate.getTitleView().findViewById<TextView>(R.id.rightText).setTextColor(Color.parseColor("#999999"))
            }
            mDelegate.getTitleView().findViewById<TextView>(R.id.rightText).setOnClickListener {
                if (remainUnFetchList.all { it.cabinetInfo != null }) {//全部进入柜子，直接提醒开柜取餐
                    ToastHelper.getInstance().showToast("请依次开柜取餐")
                } else if (remainUnFetchList.all { it.cabinetInfo == null }) {//全部不进入柜子,直接请求批量接口
                    requestAllFetch()
                } else {//部分进入柜子
                    // Example: with 3 waiting orders of which 1 has cabinetInfo, the message
                    // reports 1 in a cabinet and 2 fetchable, and confirming calls
                    // partlyBatchFetch.
                    val getInCabinetSize = remainUnFetchList.count { it.cabinetInfo != null }
                    val getOutCabinetSize = remainUnFetchList.count { it.cabinetInfo == null }
                    val message = "当前有${getInCabinetSize}单被放入餐柜， 仅可批量取餐${getOutCabinetSize}单，取餐前请检查商品、核对备注与发票 "
                    CommonDialogUtil.createConfirmDialog(this@EnterpriseOrderDetailActivity, message, "确定", R.color.red_d62f35, "取消", object : DialogInterface.OnClickListener {//部分放入柜中 二次确定
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            OperatorHandler.partlyBatchFetch(this@EnterpriseOrderDetailActivity, enterpriseGroup, enterpriseSubGroup, this@EnterpriseOrderDetailActivity.isNeedTakePhoto()) {
                                // A true result reloads the detail, which rebuilds this button
                                // from the new statuses.
                                if (it) requestOrderDetail()
                            }
                            dialog.dismiss()
                        }

                    }, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            dialog.dismiss()
                        }

                    }).show()
                }
            }
        } ?: run {//不存在待取餐
            val isZhudian = RiderManager.getInstance().riderType == RiderType.ZHUDIAN
            // The == true treats a null list as false. For an empty list, all() is true, so this
            // branch can still show the button.
            if (orderModels?.all { it.orderStatus == OrderStatus.Fetched.valueString() } == true && isZhudian && RiderManager.getInstance().isInShop()) {
                //全为已取餐 存在待送达
                mDelegate.getTitleView().findViewById<TextView>(R.id.rightText).visibility = View.VISIBLE
                mDelegate.getTitleView().findViewById<TextView>(R.id.rightText).text = "批量取餐"
                mDelegate.getTitleView().findViewById<TextView>(R.id.rightText).setTextColor(Color.parseColor("#999999"))
                mDelegate.getTitleView().findViewById<TextView>(R.id.rightText).setOnClickListener {

                }
            } else {
                orderModels?.firstOrNull {
                    it.orderStatus == OrderStatus.Fetched.valueString()
                }?.run {
                    mDelegate.getTitleView().findViewById<TextView>(R.id.rightText).visibility = View.VISIBLE
                    mDelegate.getTitleView().findViewById<TextView>(R.id.rightText).text = "批量送达"
                    mDelegate.getTitleView().findViewById<TextView>(R.id.rightText).setOnClickListener {
                        // On success, requestAllFinish closes the screen instead of reloading.
                        requestAllFinish()
                    }
                } ?: run {
                    mDelegate.getTitleView().findViewById<TextView>(R.id.rightText).visibility = View.GONE
                }
            }

        }
    }

    private fun requestAllFinish() {
        // firstOrNull() gives null if no order has a non-empty address. The ?: "" covers that
        // and a null orderModels.
        OperatorHandler.batchDone(this, enterpriseGroup, enterpriseSubGroup, tabCount, orderModels?.firstOrNull { it.userAddress.isNotEmpty() }?.userAddress ?: "") {
            // A true result means the batch call succeeded; the screen closes without another
            // request.
            if (it) finish()
        }

    }

    internal fun requestAllFetch() {
        OperatorHandler.batchFetch(this, enterpriseGroup, enterpriseSubGroup, tabCount, isNeedTakePhoto()) {
            // Reloads on success so tabs, title and fragments reflect the fetched statuses.
            if (it) requestOrderDetail()
        }

    }

    /**
     * Each call builds a new task and shows the loading dialog; onFinish and onfailure both delete
     * the task from the repository.
     */
    internal fun requestOrderDetail() {
        mDelegate.showLoadingDialog()
        val task = EnterpriseGroupOrderdetailTask(enterpriseGroup, enterpriseSubGroup)
        val listener = object : KnightOnSubscriberListener<EnterpriseGroupOrderDetailModel>() {
            override fun onFinish() {
                isInitRequest = false
                // This looks up fragments by the pager's current item; when no fragment exists,
                // as after a failure before any success, nothing is refreshed.
                fragments.getOrNull(fragmentsVp.currentItem)?.refreshComplete()
                mDelegate.dismissLoadingDialog()
                TasksRepository.getInstance().deleteTask(task)
                if (firstRefresh) {
                    showDataTracking()
                    firstRefresh = false
                }
            }

            override fun onsuccess(model: MotherModel<EnterpriseGroupOrderDetailModel>?) {
                mDelegate.dismissLoadingDialog()
                // Set first, then switched to the other state when data is missing or empty.
                netStateView.netState = 1
                if (model?.data == null) {
                    netStateView.netState = 2
                } else {
                    // no list or an empty one
                    if (model.data?.list?.isEmpty() != false) {
                        netStateView.netState = 2
                    }
                    model.data?.list?.let {
                        // Example: on the first response tabCount is 0, so a list of 3 sets
                        // isInitRequest and the tab is chosen from fromOrderId. A later list of 2
                        // with selectedTab 2 resets it to 0.
                        if (it.size > this@EnterpriseOrderDetailActivity.tabCount) {
                            this@EnterpriseOrderDetailActivity.isInitRequest = true
                        }
                        // tabCount and orderModels must be assigned before updateTab, which reads
                        // both, directly and through the tab adapter.
                        this@EnterpriseOrderDetailActivity.tabCount = it.size
                        this@EnterpriseOrderDetailActivity.orderModels = it
                        if (selectedTab >= tabCount) {
                            selectedTab = 0
                        }
                        if (isInitRequest) {
                            initSelectedTab()
                        } else {
                            this@EnterpriseOrderDetailActivity.updateTab(selectedTab)
                        }
                        // Runs after updateTab, so updateFragment sets currentItem again once the
                        // pager sees the new fragment count.
                        this@EnterpriseOrderDetailActivity.updateViews(it)
                    }
                }
            }

            override fun onfailure(e: Throwable?) {
                mDelegate.dismissLoadingDialog()
                netStateView.netState = 2
                TasksRepository.getInstance().deleteTask(task)
            }
        }
        TasksRepository.getInstance().buildTask(task).activateTask(listener)
    }

    private fun updateFragment(orderModels: List<OrderModel>) {
        if (this.fragments.isEmpty()) {//第一次进入直接加载
            this.fragments.clear()
            // Each fragment is created from its order at the same index.
            this.fragments.addAll(orderModels.map { OrderDetailFragment.newInstance(it, null) })
        } else {
            // A longer list rebuilds every fragment so each tab gets one; an equal or shorter list
            // reuses fragments by index, and trailing fragments are dropped from the pager.
            if (fragments.size < orderModels.size) {//大于原来长度 重新加载 全部刷新页面
                this.fragments.clear()
                this.fragments.addAll(orderModels.map { OrderDetailFragment.newInstance(it, null) })
                fragments.forEach {
                    // Newly built fragments are told refreshing is done.
                    it.refreshComplete()
                }
            } else {
                orderModels.forEachIndexed { index, orderModel ->
                    this.fragments[index].updateViews(orderModel)
                }
                // Example: 4 fragments and 2 orders leaves fragments 0 and 1.
                while (fragments.size > orderModels.size) {
                    fragments.removeAt(fragments.size - 1)
                }
            }
        }

        // Notify before setting currentItem so the pager knows the new count when the index is
        // applied.
        fragmentsVp.adapter?.notifyDataSetChanged()
        fragmentsVp.currentItem = selectedTab
    }

    override fun finishActivity() {
        finish()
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

    /**
     * Opts into lifecycle reporting under the tag returned by reportTag.
     */
    override fun needLifecycleReport(): Boolean {
        return true
    }

    override fun reportTag(): String {
        return "groupDetail"
    }

    @Subscribe
    override fun onEvent(event: BusMessage) {
        super.onEvent(event)
        when (event.mType) {
            BussMsgType.CLOSE_ORDER_DETAIL -> {
                if (!(orderModels != null && orderModels?.size == 1))
                    requestOrderDetail()
                else finish()
            }
            BussMsgType.REFRESH_ORDER_DETAIL -> requestOrderDetail()
            BussMsgType.ORDER_STATUS_CHANGED -> {
                if (orderModels != null && orderModels?.size == 1)
                    finish()
                else {
                    requestOrderDetail()
                }
            }
            else -> {}
        }
    }

    companion object {
        /**
         * 供外部调用的跳转方法
         */
        fun navigate(activity: Activity, enterpriseGroup: String, enterpriseSubGroup: String, orderId: String, orderIds: String) {
            Intent(activity, EnterpriseOrderDetailActivity::class.java).apply {
                putExtra(ENTERPRISE_GROUP, enterpriseGroup)
                putExtra(ENTERPRISE_SUB_GROUP, enterpriseSubGroup)
                putExtra(ENTERPRISE_ORDER_ID, orderId)
                putExtra(ENTERPRISE_ORDER_IDS, orderIds)
            }.also {
                activity.startActivity(it)
            }
        }

        /**
         * Intent extra keys, shared by navigate and onCreate.
         */
        private const val ENTERPRISE_GROUP = "enterprise_group"
        private const val ENTERPRISE_SUB_GROUP = "enterprise_sub_group"
        private const val ENTERPRISE_ORDER_ID = "enterprise_order_id"
        private const val ENTERPRISE_ORDER_IDS = "enterprise_order_ids"
    }

}
