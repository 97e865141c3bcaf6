/*
 * Drives the rider's home screen: it shows the current orders in a pull-to-refresh list with empty
 * and error views, a bottom action button and a rider status in the drawer, and passes order
 * actions (arrive at shop, start delivery, complete, report a problem) to a presenter and its
 * confirm dialogs. In onCreate it registers listeners on the order, rider, message and
 * health-notice singleton managers and decides whether location upload runs, and onDestroy removes
 * the same four listeners. Each order-list change or failure runs refreshView, which copies the
 * manager's list into mOrderDataList, derives the page state from it, then updates the title,
 * list, empty view and button in that order. Rider-info changes update the status text and, by
 * check status, open profile completion pages or the identity-check and exam dialogs. The launch
 * extra HOME_PAGE_TYPE decides whether a weak-password prompt appears on creation.
 */
package com.evrario.kfc.knight.home

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.evrario.kfc.knight.KFCKnightApplication
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds
import com.evrario.kfc.knight.auth.ActivityIdCard
import com.evrario.kfc.knight.auth.view.GuideDialog
import com.evrario.kfc.knight.base.BaseDrawerActivityDelegate
import com.evrario.kfc.knight.base.KnightBaseActivity
import com.evrario.kfc.knight.home.presenter.HomePresenter
import com.evrario.kfc.knight.home.view.card.ViewOrderCard
import com.evrario.kfc.knight.home.view.dialog.CallListDialog
import com.evrario.kfc.knight.home.view.dialog.CompleteOrderDialog
import com.evrario.kfc.knight.home.view.dialog.MessageListDialog
import com.evrario.kfc.knight.home.view.dialog.ReConfirmArriveShopDialog
import com.evrario.kfc.knight.home.view.dialog.ReConfirmCompleteOrderDialog
import com.evrario.kfc.knight.home.view.dialog.ReConfirmStartDeliveryDialog
import com.evrario.kfc.knight.home.view.mainpage.AnounceBar
import com.evrario.kfc.knight.home.view.mainpage.HomeBottomButton
import com.evrario.kfc.knight.home.view.mainpage.HomePageEmptyState
import com.evrario.kfc.knight.home.view.mainpage.HomePageEmptyView
import com.evrario.kfc.knight.home.view.mainpage.HomePageErrorView
import com.evrario.kfc.knight.jpush.bindPush
import com.evrario.kfc.knight.managers.BasicOrderCardModel
import com.evrario.kfc.knight.managers.HealthAnnManager
import com.evrario.kfc.knight.managers.LocationUploadManager
import com.evrario.kfc.knight.managers.OrderCardModel
import com.evrario.kfc.knight.managers.OrderListChangeListener
import com.evrario.kfc.knight.managers.OrderListManager
import com.evrario.kfc.knight.managers.OrderMessageManager
import com.evrario.kfc.knight.managers.RiderCheckStatus
import com.evrario.kfc.knight.managers.RiderInfoChangeListener
import com.evrario.kfc.knight.managers.RiderManager
import com.evrario.kfc.knight.managers.RiderType
import com.evrario.kfc.knight.managers.RiderWorkState
import com.evrario.kfc.knight.model.RiderExam
import com.evrario.kfc.knight.model.RiderInfo
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.evrario.kfc.knight.personal.ModifyPwdActivity
import com.evrario.kfc.knight.register.CompleteInfoActivity
import com.evrario.kfc.knight.register.CompleteInfoStateActivity
import com.evrario.kfc.knight.track.Tracking
import com.evrario.kfc.knight.track.X23ActivityLifecycleTracking
import com.evrario.kfc.knight.util.DeviceSafetyChecker
import com.evrario.kfc.knight.web.WebActivity
import com.evrario.kfc.knight.widget.BottomSelectPopupWindow
import com.evrario.kfc.knight.widget.OrderProblemSelectorAdapterBuilder
import com.pelverix.android.common.polling.PollingHelper
import com.pelverix.android.common.ui.dialog.CommonDialogUtil
import com.pelverix.android.common.ui.model.DialogItemModel
import com.pelverix.android.common.ui.toast.ToastHelper
import com.pelverix.android.common.ui.widget.recyclerview.ComViewHolder
import com.pelverix.android.common.ui.widget.recyclerview.PullToRefreshRecyclerView
import com.pelverix.android.common.wrapper.kotlin.utils.SharedPreferencesUtils
import com.pelverix.android.log.LogUtils

/**
 * Implements HomeContract.ViewContract, so the presenter calls back into the show and hide methods
 * below; the generic parameter fixes the type of mDelegate as BaseDrawerActivityDelegate.
 */
class HomeActivity : KnightBaseActivity<BaseDrawerActivityDelegate>(), HomeContract.ViewContract {
    /**
     * Supplies the object held in mDelegate; code below casts mDelegate to ActivityDelegateHome to
     * update the rider status, which relies on this method returning that type.
     */
    override fun createActivityDelegate(): BaseDrawerActivityDelegate {
        return ActivityDelegateHome(this)
    }

    /**
     * Each reconfirm dialog gets mPresenter so its confirm action can go back through the
     * presenter; mPresenter must already be set, which init does during onCreate.
     */
    override fun showReConfirmArriveShopDialog(orderId: String?, orderStatus: String?, msg: String) {
        ReConfirmArriveShopDialog(this, orderId, orderStatus, msg, mPresenter).show()
    }

    override fun showReConfirmStartDeliveryDialog(msg: String) {
        ReConfirmStartDeliveryDialog(this, msg, mPresenter).show()
    }

    override fun showReConfirmCompleteOrderDialog(cardModel: BasicOrderCardModel, msg: String) {
        ReConfirmCompleteOrderDialog(this, cardModel, msg, mPresenter).show()
    }

    /**
     * Reached when the activity is already running and startHomeActivity is called again;
     * closeDrawer is the companion flag written by that call, so a caller passing closeDrawer =
     * true gets the drawer hidden.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (closeDrawer) {
            hideBox()
        }
    }

    override fun showBox() {
        mDelegate.showDrawer()
    }

    override fun hideBox() {
        mDelegate.hideDrawer()
    }

    override fun showLoading() {
        mDelegate.showLoadingDialog()
    }

    override fun hideLoading() {
        mDelegate.dismissLoadingDialog()
    }

    /**
     * Big orders split into more than one sub-order get an extra confirmation first; for example
     * suborderNum 3 puts the count 3 into the message. An order that is not big, or has
     * suborderNum 1, goes straight to the cash dialog.
     */
    override fun showCompleteDialog(orderCardModel: BasicOrderCardModel) {
        if (orderCardModel.isBigOrder && orderCardModel.suborderNum > 1) {
            CommonDialogUtil.createConfirmDialog(
                this,
                "确认全部送达",
                "该单为大额单，拆分为 ${orderCardModel.suborderNum} 单，请确保骑手将全部餐品配送完成。",
                "确认送达",
                R.color.color_e7091d,
                "取消",
                { dialog, _ ->
                    dialog.dismiss()
                    // After confirmation, only a parent order (isChildOrder 0) with cash above
                    // zero shows the cash dialog; any other order requests completion directly.
                    if (orderCardModel.isChildOrder == 0 && orderCardModel.cash > 0) {
                        showCashDialog(orderCardModel)
                    } else {
                        completeOrder(orderCardModel)
                    }
                },
                HomeActivityChildOrderDialogClickListener
            ).show()
        } else {
            // Unlike the confirmed path above, this branch shows the cash dialog without checking
            // cash or isChildOrder.
            showCashDialog(orderCardModel)
        }
    }

    /**
     * The dialog's confirm click is what calls completeOrder; the reference is stored in
     * completeDialog, a lateinit that is assigned only here.
     */
    private fun showCashDialog(orderInfo: BasicOrderCardModel) {
        completeDialog = CompleteOrderDialog(this, orderInfo, HomeActivityCashDialogClickListener, View.OnClickListener {
            completeOrder(orderInfo)
        })
        completeDialog.show()
    }

    /**
     * Sends the completion with isReconfirm false; a second attempt goes through the presenter's
     * reconfirm dialog after the server answers ERR_COMPLETE_ILLEGAL.
     */
    private fun completeOrder(orderInfo: BasicOrderCardModel) {
        mPresenter.onCompleteOrderClick(
            orderInfo.orderId,
            orderInfo.orderStatus,
            isReconfirm = false,
            completeListener = object : KnightOnSubscriberListener<Boolean>() {
                // onStart shows the loading dialog and both onsuccess and onfailure hide it, so
                // every started request is paired with one hide.
                override fun onStart() {
                    showLoading()
                }

                override fun onsuccess(model: MotherModel<Boolean>?) {
                    hideLoading()
                    model?.let {
                        // errno 0 means success: the order list is fetched again, and the
                        // order-list listener then redraws the page through refreshView.
                        if (model.errno == 0) {
                            OrderListManager.getInstance().updateOrderList()
                        } else if (model.errno == MotherModel.ERR_COMPLETE_ILLEGAL) {
                            // The server rejected this completion, and its errmsg becomes the text
                            // of a confirm dialog instead of a toast.
                            mPresenter.showReConfirmCompleteOrderDialog(orderInfo, model.errmsg)
                        } else if (model.errno == MotherModel.ERR_COMPLETE_BIG_CASH) {
                            // For this error code the order is not completed here; a tip dialog
                            // shows the server message and OrderCompleteDismissListener handles
                            // its dismissal.
                            CommonDialogUtil.createTipDialog(
                                this@HomeActivity,
                                "请返回门店交款",
                                model.errmsg,
                                "知道了",
                                R.color.color_333333,
                                OrderCompleteDismissListener
                            ).show()
                        } else {
                            // Any other error code is only shown as a toast; a null model does
                            // nothing beyond hiding the loading dialog.
                            ToastHelper.getInstance().showToast(model.errmsg)
                        }
                    }
                }

                override fun onfailure(e: Throwable?) {
                    hideLoading()
                }
            }.apply {
                // The toast strategy is attached to this listener object before it is handed to
                // the presenter, so it applies to this one request.
                setToastStrategyListener(CompleteOrderToastStrategy)
            })
    }

    /**
     * totalPrice arrives as a string and is divided by 100 before display: "1250" becomes "12.5";
     * a string that does not parse counts as 0.0 and gives "0.0".
     */
    override fun showErrorDialog(orderId: String, orderStatus: String, totalPrice: String) {
        showOrderProblemPopupWindow(orderId, orderStatus, (((totalPrice.toDoubleOrNull() ?: 0.0) / 100)).toString())
    }

    /**
     * Builds one row per shop in the rider's phone_list; with a null rider info or null list
     * nothing happens at all, while an empty list shows a toast and returns.
     */
    override fun showPhoneListDialog() {
        val dList = mutableListOf<DialogItemModel>()
        RiderManager.getInstance().riderInfo?.phone_list?.let { phoneList ->
            phoneList.forEach {
                dList.add(DialogItemModel(it.shop_name, it.shop_phone))
            }
            if (dList.isEmpty()) {
                ToastHelper.getInstance().showToast("无电话信息")
                return
            }
            // A new CallListDialog is built on each call and replaces the previous reference.
            callListDialog = CallListDialog(this)
            callListDialog.setData(dList)
            callListDialog.show()
        }
    }

    /**
     * Requires OrderMessageManager's messageList to be non-null; the !! throws otherwise.
     */
    override fun showMessageDialog() {
        messageDialog = MessageListDialog(this)
        messageDialog!!.setData(OrderMessageManager.getInstance().messageList!!)
        messageDialog!!.show()
    }

    /**
     * startCoreService registers the manager listeners and picks the location upload mode,
     * checkRoot may show a warning, init builds the presenter and views, and createdTracking runs
     * last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startCoreService()
        checkRoot()
        init()
        createdTracking()
    }

    /**
     * Every return to the screen rebinds push and requests rider info and the order list again;
     * their results arrive through the listeners registered in startCoreService.
     */
    override fun onResume() {
        super.onResume()
        LogUtils.i("onResume")
        bindPush()
        RiderManager.getInstance().requestRiderInfo()
        OrderListManager.getInstance().updateOrderList()
    }

    /**
     * Shows a warning tip dialog when DeviceSafetyChecker reports the device as rooted; the rest
     * of onCreate continues either way.
     */
    private fun checkRoot() {
        // Check root and prompt the user if device is compromised
        if (DeviceSafetyChecker.isRooted()) {
            CommonDialogUtil.createTipDialog(
                this,
                "此设备已被Root，可能存在攻击行为，请谨慎操作数据",
                "我知道了",
                R.color.black,
                CheckRootDismissListener
            ).show()
        }
    }

    /**
     * Dismisses the loading dialog when the screen leaves the foreground, so it is not still
     * showing when the user comes back.
     */
    override fun onStop() {
        super.onStop()
        mDelegate.dismissLoadingDialog()
    }

    /**
     * Removes the listeners added in startCoreService so the singleton managers stop calling into
     * this destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        Tracking.onPageState(X23ActivityLifecycleTracking.PageLifecycle.DESTORY, "mine")
        stopCoreService()
    }

    /**
     * Reads the launch type extra, defaulting to HOME_NORMAL; a weak-password launch offers a
     * dialog that opens ModifyPwdActivity in FIRST_LOGIN mode, and any value other than the two
     * constants does nothing.
     */
    private fun initIntentData() {
        when (intent.getIntExtra(HOME_PAGE_TYPE, HOME_NORMAL)) {
            HOME_WEAK_PSW -> {
                //弱密码，跳转到强密码修改页面
                CommonDialogUtil.createConfirmDialog(
                    this@HomeActivity,
                    "建议立即修改初始密码",
                    "修改密码",
                    R.color.red_d62f35,
                    "暂不修改",
                    DialogInterface.OnClickListener { dialog, _ ->
                        ModifyPwdActivity.startModifyActivity(this, ModifyPwdActivity.ModifyType.FIRST_LOGIN)
                        // The dialog is dismissed after starting the password page, so it is gone
                        // when the user returns.
                        dialog.dismiss()
                    },
                    IntentDataDismissListener
                ).show()
            }
            HOME_NORMAL -> {
                //什么都不需要干
            }
        }
    }

    /**
     * initPresenter must run before initContentView and initRecyclerView, which pass mPresenter to
     * the bottom button and, at bind time, to each order card.
     */
    private fun init() {
        initIntentData()
        initPresenter()
        initContentView()
        initRecyclerView()
    }

    /**
     * Binds views from the delegate's content view, fills the announcement bar from any
     * health-card notice already in rider info, and shows the current work-state text.
     */
    private fun initContentView() {
        mAnnounceBar = mDelegate.contentView.findViewById(R.id.anounceBar)
        mRecyclerView = mDelegate.contentView.findViewById(R.id.orderList)
        mRlNewMsgTip = mDelegate.contentView.findViewById(R.id.rl_new_msg_tip)
        mBottomButton = mDelegate.contentView.findViewById(R.id.homeBottomButton)
        mBottomButton.setPresenter(mPresenter)
        //初始化健康证Ann
        RiderManager.getInstance().riderInfo?.healthcard_notice?.let { mAnnounceBar.setContent(it) }
        // This when has no else branch, so it covers every RiderWorkState value; a new value needs
        // a string here and in onRiderinfoChange.
        val riderState = when (RiderManager.getInstance().riderWorkState) {
            RiderWorkState.WORKING -> resources.getString(R.string.rider_working)
            RiderWorkState.LITTER_REST -> resources.getString(R.string.rider_littering)
            RiderWorkState.OFFLINE -> resources.getString(R.string.rider_offline)
        }
        (mDelegate as ActivityDelegateHome).upDataRiderStatus(riderState)
        // The version label's background depends on the application's gray-scale flag;
        // upgradeGrayScaleState makes the same choice again later.
        if (KFCKnightApplication.isGrayScale()){
            findViewById<TextView>(ResourceIds.ViewIds.versionTv).setBackgroundResource(R.drawable.icon_version_bg)
        }else{
            findViewById<TextView>(ResourceIds.ViewIds.versionTv).setBackgroundResource(R.drawable.img_home_version)
        }
        findViewById<TextView>(ResourceIds.ViewIds.versionTv).text = "V7.6.0"
    }

    /**
     * Public so other code can re-apply the version label background after the gray-scale flag
     * changes; it leaves the label text alone.
     */
    fun upgradeGrayScaleState() {
        if (KFCKnightApplication.isGrayScale()){
            findViewById<TextView>(ResourceIds.ViewIds.versionTv).setBackgroundResource(R.drawable.icon_version_bg)
        }else{
            findViewById<TextView>(ResourceIds.ViewIds.versionTv).setBackgroundResource(R.drawable.img_home_version)
        }
    }

    /**
     * Loading more is off and pull-to-refresh is on, so the list always holds the full set from
     * OrderListManager and is renewed only by a refresh or a new fetch.
     */
    private fun initRecyclerView() {
        val activity = this
        //mRecyclerViewAdapter  emptyView, errorView的初始化
        mEmptyView = HomePageEmptyView(activity)
        // Only the empty view gets the delegate; the error view is built without it.
        mEmptyView.setDelegate(mDelegate)
        mErrorView = HomePageErrorView(activity)
        //关联 recyclerview
        mRecyclerViewAdapter = HomePageRecyclerViewAdapter(activity, ViewOrderCard(activity))
        mRecyclerView.setAdapter(mRecyclerViewAdapter)
        mRecyclerView.customizeEmptyView(mEmptyView)
        mRecyclerView.customizeErrorView(mErrorView)
        mRecyclerView.setAllowLoad(false)
        mRecyclerView.setAllowRefresh(true)
        mRecyclerView.setOnRefreshListener(mRefreshListener)
        // Tapping the error view shows loading and fetches the list again; the order-list listener
        // dismisses the loading on success, failure or busy.
        mErrorView.setOnClickListener {
            mDelegate.showLoadingDialog()
            OrderListManager.getInstance().updateOrderList()
        }

        //设置滚动监听
        mRecyclerView.getPullableRecyclerView().getRecyclerView()
            .setOnScrollListener(RecyclerViewScrollListener(activity))
    }

    /**
     * mPresenter is typed as the contract, so the rest of the activity only uses
     * HomeContract.PresenterContract calls.
     */
    private fun initPresenter() {
        mPresenter = HomePresenter(this)
    }

    /**
     * Called by the order-list listener after each fetch. refreshData must come before
     * refreshHomePageState and refreshRecyclerView because both read mOrderDataList, and
     * refreshHomePageState must come before refreshRecyclerView, which hands the state to the
     * empty view.
     */
    override fun refreshView(isFailed: Boolean) {
        if (isFailed) {
            ToastHelper.getInstance().showToast("加载失败")
        }
        refreshTitle()
        refreshData()
        refreshHomePageState(isFailed)
        refreshRecyclerView(isFailed)
        refreshButton()

        //首次刷新后上报
        if (firstRefresh) {
            // Tracking is reported once per activity instance, after the first refresh, whether
            // that refresh failed or not.
            showDataTracking()
            firstRefresh = false
        }
    }

    /**
     * The title uses the manager's orderTotalCount, not mOrderDataList.size.
     */
    private fun refreshTitle() {
        mDelegate.titleLayout.findViewById<TextView>(ResourceIds.ViewIds.titleText).text =
            "共 ${OrderListManager.getInstance().orderTotalCount} 单"
    }

    /**
     * Clears and refills the same ArrayList instance, so the object passed to setGroup stays the
     * same across refreshes.
     */
    private fun refreshData() {
        mOrderDataList.clear()
        mOrderDataList.addAll(OrderListManager.getInstance().orderList)
    }

    /**
     * Priority: a failed load is ERROR even if old orders remain; any orders give NON_EMPTY; with
     * no orders, a ZHUDIAN rider not in the shop gets RETURNING, one in the shop EMPTY, and every
     * other rider type EMPTY_SUGGEST.
     */
    private fun refreshHomePageState(isFailed: Boolean) {
        mHomePageState = when {
            isFailed -> {
                HomePageEmptyState.ERROR
            }
            mOrderDataList.size > 0 -> {
                HomePageEmptyState.NON_EMPTY
            }
            else -> {
                when (RiderManager.getInstance().riderType) {
                    RiderType.ZHUDIAN -> {
                        if (!RiderManager.getInstance().isInShop()) {
                            HomePageEmptyState.RETURNING
                        } else {
                            HomePageEmptyState.EMPTY
                        }
                    }
                    else -> {
                        HomePageEmptyState.EMPTY_SUGGEST
                    }
                }
            }
        }
    }

    /**
     * The adapter gets the list first; notifyNetState then gets 2 on failure, 0 for an empty list
     * and 1 otherwise, and every branch ends the refresh with refreshFinish(5).
     */
    private fun refreshRecyclerView(isFailed: Boolean) {
        mRecyclerViewAdapter.setGroup(mOrderDataList)
        when {
            isFailed -> {
                mRecyclerView.refreshFinish(5)
                mRecyclerView.getPullableRecyclerView().notifyNetState(2)
            }
            mOrderDataList.size == 0 -> {
                // Only the empty branch passes mHomePageState to the empty view, since that view
                // is shown only when the list has no orders.
                mEmptyView.setViewType(mHomePageState)
                mRecyclerView.refreshFinish(5)
                mRecyclerView.getPullableRecyclerView().notifyNetState(0)
            }
            else -> {
                mRecyclerView.getPullableRecyclerView().notifyNetState(1)
                mRecyclerView.refreshFinish(5)
            }
        }
    }

    /**
     * Only ZHUDIAN riders can see the bottom button. Not in shop: hidden when offline with zero
     * orders, the arrive-at-shop button when some order is outside the shop or there are no
     * orders, hidden otherwise. In shop: the start-delivery button when at least one order exists.
     */
    private fun refreshButton() {
        when (RiderManager.getInstance().riderType) {
            RiderType.ZHUDIAN -> if (!RiderManager.getInstance().isInShop()) {
                // 未到店
                when {
                    (RiderManager.getInstance().riderWorkState == RiderWorkState.OFFLINE) && (OrderListManager.getInstance().orderTotalCount == 0) -> {
                        // 如果不上班，且无单，不展示此按钮
                        mBottomButton.goneSelf()
                    }
                    // For example, a working rider with zero orders misses the offline case above
                    // and reaches this branch, so the arrive button shows.
                    OrderListManager.getInstance().hasOrderOfNotInShop() || OrderListManager.getInstance().orderTotalCount == 0 -> {
                        // 如果有非餐厅任务 或者目前无任何单，展示到店按钮，反之隐藏
                        mBottomButton.showBtnArriveShop()
                    }
                    else -> {
                        // 其余场景 隐藏
                        mBottomButton.goneSelf()
                    }
                }
            } else {
                // 店招骑手已到店
                when {
                    // For example, 4 orders with 3 not yet fetched shows the start button with the
                    // number 3.
                    OrderListManager.getInstance().orderTotalCount > 0 -> {
                        mBottomButton.showBtnStartSendWrapper()
                        mBottomButton.setNum(OrderListManager.getInstance().orderUnFetchCount)
                    }
                    else -> {
                        mBottomButton.goneSelf()
                    }
                }
            }
            else -> mBottomButton.goneSelf()  // 都不是 隐藏
        }
    }

    //订单加载回调
    private val mRefreshListener = HomeActivityRefreshListener()

    //订单问题地址选择popvindow
    private var popupWindow: BottomSelectPopupWindow<OrderProblemSelectorAdapterBuilder.MenuBean>? = null

    //首次刷新
    private var firstRefresh = true

    /**
     * Internal so other classes in the module can reach it; it is bound in initContentView.
     */
    internal lateinit var mRlNewMsgTip: LinearLayout

    /**
     * Bound in initContentView; refreshButton picks which of its states is shown.
     */
    private lateinit var mBottomButton: HomeBottomButton

    //滚动偏移位置，用于动画
    internal var mCurrentPosition = 0f

    //是否正在执行动画
    internal var mIsAnimating = false

    //首页数据
    private var mOrderDataList = ArrayList<OrderCardModel>()

    //首页状态
    private lateinit var mHomePageState: HomePageEmptyState

    //首页滚动RecyclerView
    private lateinit var mRecyclerView: PullToRefreshRecyclerView

    /**
     * These three are built in initRecyclerView, so refreshView must not run before init.
     */
    private lateinit var mRecyclerViewAdapter: HomePageRecyclerViewAdapter
    private lateinit var mEmptyView: HomePageEmptyView
    private lateinit var mErrorView: HomePageErrorView

    //首页公告栏
    private lateinit var mAnnounceBar: AnounceBar

    //首页presenter
    lateinit var mPresenter: HomeContract.PresenterContract

    /**
     * 监听订单数据变化回调
     **/
    private val mOnOrderListChangeListener = object : OrderListChangeListener {
        // Every callback dismisses the loading dialog first, so loading shown by the error view or
        // by a retry does not stay up.
        override fun onOrderListChange(orderList: List<OrderCardModel>) {
            mDelegate.dismissLoadingDialog()
            refreshView(false)
        }

        override fun onOrderListFail() {
            mDelegate.dismissLoadingDialog()
            refreshView(true)
        }

        // On busy the order data is left as it is: only the page state is recomputed from the old
        // list, and the list view gets state 1 and finishes its refresh.
        override fun onBusy() {
            mDelegate.dismissLoadingDialog()
            refreshHomePageState(false)
            mRecyclerView.getPullableRecyclerView().notifyNetState(1)
            mRecyclerView.refreshFinish(5)
        }
    }

    /**
     * 骑手信息变化回调(包含首次登陆后的信息获取失败回调)
     **/
    private val mOnRiderInfoChangeListener = object : RiderInfoChangeListener {
        // The status text is updated on every rider-info change, then checkStatus routes to
        // profile completion, the audit-state page, or the identity and exam checks after a passed
        // audit; statuses not listed do nothing.
        override fun onRiderinfoChange(riderInfo: RiderInfo?) {
            val riderStateShown = when (RiderManager.getInstance().riderWorkState) {
                RiderWorkState.WORKING -> resources.getString(R.string.rider_working)
                RiderWorkState.LITTER_REST -> resources.getString(R.string.rider_littering)
                RiderWorkState.OFFLINE -> resources.getString(R.string.rider_offline)
            }
            (mDelegate as ActivityDelegateHome).upDataRiderStatus(riderStateShown)
            mDelegate.dismissLoadingDialog()
            when (RiderManager.getInstance().checkStatus) {
                RiderCheckStatus.NEED_COMPLETE -> {
                    //跳转基本信息录入页面
                    CompleteInfoActivity.startActivity(this@HomeActivity)
                }
                RiderCheckStatus.WAITING_AUDIT, RiderCheckStatus.AUDIT_FAILED -> {
                    //跳转基本信息修改页面
                    CompleteInfoStateActivity.startActivity(this@HomeActivity)
                }
                RiderCheckStatus.AUDIT_SUCCESS -> {
                    //审核通过后检查认证和学习中心
                    checkAuthAndStudy(riderInfo)
                }
            }
        }

        // Only the loading dialog is closed; the screen keeps showing the last rider data.
        override fun onRiderinfoFail() {
            mDelegate.dismissLoadingDialog()
        }
    }

    /**
     * New riders get one guide step: the identity check if needAuth, else the exam link if
     * present, and nothing if neither applies. Existing riders get the exam dialog handling, then,
     * if needAuth, an auth prompt that is optional unless is_force_status is 1.
     */
    private fun checkAuthAndStudy(riderInfo: RiderInfo?) {
        if (riderInfo?.isNew == true) {
            if (riderInfo.needAuth) {
                GuideDialog.newInstance(GuideDialog.STEP.STEP1) {
                    ActivityIdCard.startActivity(this, RiderInfoRefreshCallback)
                }.dismissAndShow(supportFragmentManager, GuideDialog::class.java.name)
            } else if (!riderInfo.rider_exam?.exam_link.isNullOrEmpty()) {
                GuideDialog.newInstance(GuideDialog.STEP.STEP2) {
                    // The exam page URL is the base URL, a slash, then exam_link.
                    val url = NetworkAPIs.BASE_HTTP_URL + "/" + riderInfo.rider_exam?.exam_link
                    WebActivity.startActivity(this, url)
                }.dismissAndShow(supportFragmentManager, GuideDialog::class.java.name)
            }
        } else {
            examDialogOperate(riderInfo?.rider_exam)
            //需要认证
            if (riderInfo?.needAuth == true) {
                //是否强制认证
                if (riderInfo.is_force_status != 1) {
                    // The optional prompt is gated by a flag in the "KFC_KNIGHT" preferences that
                    // defaults to true and is set false right after showing, so it appears only
                    // once until that preference is cleared.
                    val shard = SharedPreferencesUtils(this, "KFC_KNIGHT")
                    if (shard.getBoolean("shouldShowDialogIfNeed", true)) {
                        // The ?: builds the dialog once and reuses it, so repeated rider-info
                        // changes do not create new dialogs.
                        authConfirmDialog = authConfirmDialog ?: CommonDialogUtil.createConfirmDialog(
                            this@HomeActivity,
                            getString(R.string.old_rider_auth_tips),
                            getString(R.string.to_auth),
                            R.color.color_D62F35, getString(R.string.no_auth),
                            AuthIdCardClickListener(this),
                            CheckAuthDismissListener
                        )
                        authConfirmDialog?.show()
                        shard.putBoolean("shouldShowDialogIfNeed", false)
                    }
                } else {
                    // Forced case: a tip dialog with one action, built once and shown again on
                    // every rider-info change while needAuth stays true and is_force_status is 1.
                    authDialog = authDialog ?: CommonDialogUtil.createTipDialog(
                        this@HomeActivity,
                        getString(R.string.old_rider_auth_tips),
                        getString(R.string.to_auth),
                        R.color.color_D62F35,
                        AuthIdCardRetryClickListener(this)
                    )
                    authDialog?.show()
                }
            }
        }
    }

    /**
     * Does nothing while mCheckDialog is showing or when there is no exam link. exam_signed "0"
     * picks one message and button text, any other value the other pair; both old exam dialogs are
     * dismissed before a new one is built, so only one is up.
     */
    private fun examDialogOperate(examModel: RiderExam?) {
        if (mCheckDialog != null && mCheckDialog?.isShowing == true) {
            return
        }
        if (examModel != null && !TextUtils.isEmpty(examModel?.exam_link)) {
            // Requires force_exam to be non-null whenever exam_link is set; false gives a
            // cancelable confirm dialog, true a tip dialog with only the exam action.
            val force_exam = examModel?.force_exam!!
            if (!force_exam) {
                //可选考试
                examTipDialog?.dismiss()
                examDialog?.dismiss()

                examDialog = CommonDialogUtil.createConfirmDialog(
                    this@HomeActivity,
                    getString(if (examModel?.exam_signed == "0") R.string.exam_msg else R.string.exam_msg1),
                    getString(if (examModel?.exam_signed == "0") R.string.exam_to_complete else R.string.to_exam),
                    R.color.color_D62F35,
                    getString(R.string.cancel),
                    ExamLinkClickListener(examModel, this@HomeActivity),
                    ExamDialogDismissListener
                )
                // Sets the content and button texts again on the built dialog by view id; any
                // exception is swallowed so the dialog still shows with the texts given at
                // creation.
                examDialog?.let {
                    try {
                        it.findViewById<TextView>(R.id.content)
                            .text = getString(if (examModel?.exam_signed == "0") R.string.exam_msg else R.string.exam_msg1)
                        it.findViewById<TextView>(R.id.ok)
                            .text = getString(if (examModel?.exam_signed == "0") R.string.exam_to_complete else R.string.to_exam)
                    } catch (e: Exception) {
                    }
                }
                examDialog?.show()
            } else {
                //强制考试
                examDialog?.dismiss()
                examTipDialog?.dismiss()

                examTipDialog = CommonDialogUtil.createTipDialog(
                    this@HomeActivity,
                    getString(if (examModel?.exam_signed == "0") R.string.exam_msg else R.string.exam_msg1),
                    getString(if (examModel?.exam_signed == "0") R.string.exam_to_complete else R.string.to_exam),
                    R.color.color_D62F35,
                    ExamLinkClickListener(examModel, this@HomeActivity)
                )
                // Same re-setting of texts as for the optional dialog, with failures ignored.
                examTipDialog?.let {
                    try {
                        it.findViewById<TextView>(R.id.content)
                            .text = getString(if (examModel?.exam_signed == "0") R.string.exam_msg else R.string.exam_msg1)
                        it.findViewById<TextView>(R.id.ok)
                            .text = getString(if (examModel?.exam_signed == "0") R.string.exam_to_complete else R.string.to_exam)
                    } catch (e: Exception) {
                    }
                }
                examTipDialog?.show()
            }
        }
    }

    /**
     * 健康证状态变化
     **/
    private var mOnAnnChangeListener = object : HealthAnnManager.AnnChangeListener {
        // Each health-card notice change replaces the bar text; a null notice is passed on as is.
        override fun onAnnChange(healthCardNotice: String?) {
            mAnnounceBar.setContent(healthCardNotice)
        }
    }

    /**
     * 消息变化回调
     **/
    private val mOnMessageChangeListener = HomeActivityMessageChangeListener(this)

    /**
     * 启动服务
     **/
    private fun startCoreService() {
        //绑定推送
        bindPush()
        //初始化PollingHelper
        PollingHelper.getInstance().init(KFCKnightApplication.getInstance().mApplication)
        //注册订单变化监听回调
        OrderListManager.getInstance().addListener(mOnOrderListChangeListener)
        //注册骑手变化监听回调
        RiderManager.getInstance().addListener(mOnRiderInfoChangeListener)
        //注册消息变化监听回调
        OrderMessageManager.getInstance().addListener(mOnMessageChangeListener)
        // Four listeners are added here and the same four removed in stopCoreService; both lists
        // must stay in step.
        HealthAnnManager.getInstance().addListener(mOnAnnChangeListener)
        //启动上传坐标工作
        if (RiderManager.getInstance().riderWorkState == RiderWorkState.WORKING ||
            RiderManager.getInstance().riderWorkState == RiderWorkState.LITTER_REST
        ) {
            // Location upload runs while working or on a short rest, and while offline only if
            // orders remain: offline with 2 orders still uploads, offline with 0 unregisters. This
            // is decided once, at creation.
            LocationUploadManager.getInstance().registerUploadPosition()
        } else if (RiderManager.getInstance().riderWorkState == RiderWorkState.OFFLINE) {
            if (OrderListManager.getInstance().orderTotalCount > 0) {
                LocationUploadManager.getInstance().registerUploadPosition()
            } else {
                LocationUploadManager.getInstance().unRegisterUploadPosition()
            }
        }
    }

    /**
     * 停止服务
     **/
    private fun stopCoreService() {
        //注销消息变化监听回调
        OrderMessageManager.getInstance().removeListener(mOnMessageChangeListener)
        //注销骑手变化监听回调
        RiderManager.getInstance().removeListener(mOnRiderInfoChangeListener)
        //注销订单变化监听回调
        OrderListManager.getInstance().removeListener(mOnOrderListChangeListener)
        HealthAnnManager.getInstance().removeListener(mOnAnnChangeListener)
    }

    /**
     * The popup window is built once and kept, but a new adapter builder with this order's id,
     * status and price is attached on each call; any item click closes the popup.
     */
    private fun showOrderProblemPopupWindow(orderId: String, status: String, price: String) {
        if (popupWindow == null) {
            popupWindow = BottomSelectPopupWindow(this@HomeActivity)
        }
        val builder = OrderProblemSelectorAdapterBuilder(this@HomeActivity, orderId, status, price, object :
            OrderProblemSelectorAdapterBuilder.OnItemClickListener {
            override fun onClick(v: View) {
                popupWindow?.dismiss()
            }
        })
        popupWindow!!.setAdapter(builder.mAdapter)
        // Shown over the window's decor view at offset 0,0 with no gravity.
        popupWindow!!.showAtLocation(
            window.decorView, Gravity.NO_GRAVITY, 0, 0
        )
    }

    /**
     * Back closes an open drawer first; only a press with the drawer closed leaves the activity.
     */
    override fun onBackPressed() {
        if (mDelegate.isDrawerOpen()) {
            mDelegate.hideDrawer()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Inner class so convert can read mPresenter; the adapter is built with a ViewOrderCard
     * instance as its view.
     */
    inner class HomePageRecyclerViewAdapter(var activity: Activity, view: View) :
        ComRecyclerViewAdapter<OrderCardModel>(activity, view) {
        override fun convert(viewHolder: ComViewHolder, data: OrderCardModel, itemType: Int, pos: Int) {
            val view = viewHolder.getmConvertView()
            // Only ViewOrderCard item views are filled; each bind sets the position, the order
            // data with OrderListRefreshCallback, and the presenter.
            if (view is ViewOrderCard) {
                view.setPos(pos)
                view.setData(data, OrderListRefreshCallback)
                view.presenter = mPresenter
            }
        }
    }

    /**
     * closeDrawer lives in the companion, so all instances share it, and it holds the value from
     * the latest startHomeActivity call until the next one.
     */
    companion object {
        const val HOME_NORMAL: Int = 1000
        const val HOME_WEAK_PSW: Int = 1001
        private const val HOME_PAGE_TYPE: String = "HOME_PAGE_TYPE"
        private var closeDrawer = false

        /**
         * Always launches with HOME_NORMAL, so no weak-password prompt follows.
         */
        fun startHomeActivity(context: Context, closeDrawer: Boolean = false) {
            HomeActivity.closeDrawer = closeDrawer
            Intent(context, HomeActivity::class.java).apply {
                putExtra(HOME_PAGE_TYPE, HOME_NORMAL)
                context.startActivity(this)
            }
        }

        /**
         * type is read by initIntentData; only HOME_WEAK_PSW causes a prompt, and any value other
         * than the two constants is ignored.
         */
        fun startHomeActivity(context: Context, type: Int, closeDrawer: Boolean = false) {
            HomeActivity.closeDrawer = closeDrawer
            Intent(context, HomeActivity::class.java).apply {
                putExtra(HOME_PAGE_TYPE, type)
                context.startActivity(this)
            }
        }
    }

    /**
     * authDialog is internal, unlike the other three dialogs, so code elsewhere in the module can
     * reach it.
     */
    internal var authDialog: Dialog? = null
    private var authConfirmDialog: Dialog? = null
    private var examTipDialog: Dialog? = null     //强制考试Dialog
    private var examDialog: Dialog? = null

    /**
     * completeDialog is assigned in showCashDialog and callListDialog in showPhoneListDialog.
     */
    private lateinit var completeDialog: CompleteOrderDialog
    private lateinit var callListDialog: CallListDialog

    /**
     * Returns true here and "home" from reportTag, while onDestroy reports the destroy state
     * separately under the tag "mine".
     */
    override fun needLifecycleReport(): Boolean {
        return true
    }

    override fun reportTag(): String {
        return "home"
    }
}
