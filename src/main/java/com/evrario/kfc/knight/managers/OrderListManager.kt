/*
 * Keeps the rider's unfinished-order list, fetches it from the server, and turns it into card
 * models for the list screen. updateOrderList runs GetOrderListTask, stores the raw
 * OrderUnfinishList in originOrderList, passes its confirm_list to OrderMessageManager, then calls
 * calculateOrderCardModelList and tells every registered listener. The inner OrderCardModelCreater
 * builds the cards: one layout for ZHUDIAN riders and another for all other rider types, with
 * enterprise orders grouped into nested cards. A once-a-minute polling timer rebuilds the cards
 * from the cached data so the remaining or late minutes stay current. The `updating` flag, guarded
 * by `lock`, lets only one fetch run at a time.
 */
package com.evrario.kfc.knight.managers

import android.util.Log
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.model.OrderModel
import com.evrario.kfc.knight.model.OrderStatus
import com.evrario.kfc.knight.model.OrderUnfinishList
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.task.GetOrderListTask
import com.pelverix.android.common.http.rx.TasksRepository
import com.pelverix.android.common.polling.OnPollingListener
import com.pelverix.android.common.polling.PollingHelper
import java.util.concurrent.atomic.AtomicBoolean

class OrderListManager private constructor() {

    /**
     * Receivers of list changes, errors and busy events. Every notify method walks this list in
     * the order the listeners were added.
     */
    private val listeners = ArrayList<OrderListChangeListener>()

    /**
     * Cards built by the latest calculateOrderCardModelList. Each rebuild assigns a new list
     * instead of editing the old one, so a listener that kept the old reference still holds the
     * previous cards.
     */
    var orderList: ArrayList<OrderCardModel> = ArrayList()
    /**
     * Recomputed from originOrderList on every rebuild. It sums each group's totalOrderCount for
     * the current rider type.
     */
    var orderTotalCount: Int = 0                          // 订单总数
    /**
     * Recomputed on every rebuild. It counts every order in every group whose status is below
     * Fetched.
     */
    var orderUnFetchCount: Int = 0                        // 未取餐订单总数
    // 原始数据
    var originOrderList: OrderUnfinishList? = null

    // 获取订单列表
    private val lock = Any()
    /**
     * Set while a GetOrderListTask is in flight. Every callback path sets it back to false, so a
     * failed or finished request does not block later calls.
     */
    private val updating = AtomicBoolean(false)

    /**
     * Starts one fetch. If another fetch is already running, it reports busy to the listeners and
     * returns without sending a request.
     */
    fun updateOrderList() {
        // The check and the set happen under the same lock, so two callers cannot both see false
        // and both start a request.
        synchronized(lock) {
            if (updating.get()) {
                Log.w(TAG, "OrderListManager is busy")
                notifyBusy()
                return
            } else synchronized(lock) {
                updating.set(true)
            }
        }

        // Created before the subscriber so that the callbacks can remove this same task from
        // TasksRepository when they finish or fail.
        val getOrderListTask = GetOrderListTask()
        var getOrderListSubscriber: KnightOnSubscriberListener<OrderUnfinishList>
        getOrderListSubscriber = object : KnightOnSubscriberListener<OrderUnfinishList>() {
            // A null model only clears the busy flag. The cached list, the cards and the timer
            // stay as they are.
            override fun onsuccess(model: MotherModel<OrderUnfinishList>?) {
                synchronized(lock) {
                    updating.set(false)
                }
                // The order here matters. The raw data must be stored before the rebuild reads it,
                // the cards must exist before listeners get them, and the timer restarts after
                // that so its first tick sees fresh data.
                if (model != null) {
                    // Replaces the cached raw data. checkLocalOrders and hasOrderOfNotInShop read
                    // this value later.
                    originOrderList = model.data

                    //更新消息管理数据
                    OrderMessageManager.getInstance().updateMessageList(originOrderList!!.confirm_list)

                    // Rebuilds the counts and orderList from the data that was just stored.
                    calculateOrderCardModelList()

                    notifyOrderListChanged()
                    startTimePolling()
                }
            }

            // Failure clears the busy flag first, then reports to listeners, so a listener that
            // calls updateOrderList again is not turned away as busy.
            override fun onfailure(e: Throwable) {
                synchronized(lock) {
                    updating.set(false)
                }
                notifyError()
                // Removes the task from the repository. onFinish does the same.
                TasksRepository.getInstance().deleteTask(getOrderListTask)
            }

            // Also clears the busy flag, so the next updateOrderList can start even when no
            // success or failure callback set it back.
            override fun onFinish() {
                TasksRepository.getInstance().deleteTask(getOrderListTask)
                synchronized(lock) {
                    updating.set(false)
                }
            }

            override fun onStart() {
            }

            // Gives errno 0 back as handled with true. A null model or null data, or any other
            // errno except the two listed, reports an error to listeners. Those two codes skip the
            // error notice and fall through to the parent's result.
            override fun onCommonErrno(model: MotherModel<OrderUnfinishList>?): Boolean {
                synchronized(lock) {
                    updating.set(false)
                }
                if (model == null || model.data == null) {
                    notifyError()
                } else if (model.errno == 0) {
                    return true
                } else if (model.errno == 110004 || model.errno == 110003) {
                    // 110004 与 110003 不提示错误
                } else {
                    notifyError()
                }
                // Reached for the two silent codes and after notifyError, so the parent class
                // still decides the return value.
                return super.onCommonErrno(model)
            }
        }
        // Builds the task in the shared repository and starts it with the subscriber above. The
        // result arrives later through the callbacks, not as a return value.
        TasksRepository.getInstance().buildTask(getOrderListTask).activateTask(getOrderListSubscriber)
    }

    /**
     * Rebuilds the cards from the cached data without a network call. It only acts when the cached
     * confirm_list has at least one recall, cancel or modify message. If there is no cached data,
     * or all three lists are null or empty, it does nothing.
     */
    fun checkLocalOrders() {
        val recallOrderMessageList = originOrderList?.confirm_list?.recall_order_message_list
        val cancelOrderMessageList = originOrderList?.confirm_list?.cancel_order_message_list
        val modifyOrderMessageList = originOrderList?.confirm_list?.modify_order_message_list
        // Each `== true` check treats a null list the same as an empty one.
        if (recallOrderMessageList?.isNotEmpty() == true ||
                cancelOrderMessageList?.isNotEmpty() == true ||
                modifyOrderMessageList?.isNotEmpty() == true)  {
            // The condition above can only be true when originOrderList is non-null. This elvis
            // gives a non-null local for the calls below.
            val model = originOrderList ?: return
            OrderMessageManager.getInstance().updateMessageList(model.confirm_list)

            calculateOrderCardModelList()

            notifyOrderListChanged()
            startTimePolling()
        }
    }

    /**
     * Returns false when no list has been fetched yet. Otherwise the cached OrderUnfinishList
     * decides.
     */
    fun hasOrderOfNotInShop(): Boolean = originOrderList?.hasOrderOfNotInShop() ?: false

    // 计时器
    private fun startTimePolling() {
        // 先停止已有的计时，再重新开始
        stopTimePolling()

        // Uses polling id 1001. stopTimePolling stops the same id, so the two values must stay
        // equal. The trailing 0 and 60000 go with the once-a-minute refresh noted beside them.
        PollingHelper.getInstance().startPolling(1001, "", object : OnPollingListener {
            override fun onPolling(id: Int, msg: String?) {
                updateTime()
            }
        }, 0, 60000) // 每分钟更新一次
    }

    /**
     * Called first by startTimePolling. Each fetch or local check therefore restarts one timer
     * instead of adding another.
     */
    private fun stopTimePolling() {
        PollingHelper.getInstance().stopPolling(1001)
    }

    /**
     * Runs on each timer tick. It rebuilds all cards from the cached data, so the minute counts
     * made by calculateLeftTime move forward without a new request.
     */
    private fun updateTime() {
        calculateOrderCardModelList()
        notifyOrderListChanged()
    }

    // 通知
    private fun notifyOrderListChanged() {
        // Sends the list that is current at this moment. A later rebuild replaces the field, not
        // this list.
        for (listener in listeners) {
            listener.onOrderListChange(orderList)
        }
    }

    private fun notifyError() {
        for (listener in listeners) {
            listener.onOrderListFail()
        }
    }

    private fun notifyBusy() {
        for (listener in listeners) {
            listener.onBusy()
        }
    }

    /**
     * Refreshes both counters and the card list from originOrderList. The rider type and the
     * in-shop state are read again on each call, so a change in either shows up on the next
     * rebuild or timer tick.
     */
    fun calculateOrderCardModelList() {
        orderTotalCount = calculateOrderTotalCount()
        orderUnFetchCount = calculateUnFetchOrderCount()
        // A null originOrderList, or one with no groups, gives an empty list. The line below then
        // marks nothing.
        orderList = OrderCardModelCreater().create(originOrderList)
        // Only the final card gets isLastCard. Every card is created fresh by the creator, so no
        // older card keeps the flag.
        orderList.lastOrNull()?.isLastCard = true // 标记最后一张卡片
    }

    /**
     * How each group counts its orders depends on whether the rider is a ZHUDIAN rider. Null
     * groups add 0, and no cached data gives 0.
     */
    private fun calculateOrderTotalCount(): Int {
        return originOrderList?.group_list?.sumOf { it?.totalOrderCount(RiderManager.getInstance().isZhudianRider()) ?: 0 } ?: 0
    }

    /**
     * Goes through group → list → order. Null groups or null lists add 0. An order counts when its
     * status, read as an int, is below Fetched.
     */
    private fun calculateUnFetchOrderCount(): Int {
        return originOrderList?.group_list?.sumOf {
            it?.list?.sumOf {
                // `toInt` throws if a status string is not numeric. Every other builder below
                // reads the status the same way.
                it.count { it.orderStatus.toInt() < OrderStatus.Fetched.value }
            } ?: 0
        } ?: 0
    }

    /**
     * Adding the same listener twice means it gets every event twice. removeListener takes out one
     * copy per call.
     */
    fun addListener(listener: OrderListChangeListener) {
        listeners.add(listener)
    }

    /**
     * Removes the first matching entry. A listener that is not registered is ignored.
     */
    fun removeListener(listener: OrderListChangeListener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }

    /**
     * It is an inner class because create checks the outer originOrderList as well as its
     * argument.
     */
    inner class OrderCardModelCreater {

        /**
         * Returns an empty list when the cached data is null or the given list has no groups.
         * Otherwise the rider type chooses handleZhuDian for ZHUDIAN and handleShangQuan for every
         * other type.
         */
        fun create(list: OrderUnfinishList?): ArrayList<OrderCardModel> {
            if (originOrderList == null || list == null || list.group_list == null || list.group_list!!.isEmpty()) {
                return ArrayList()
            }

            return when (RiderManager.getInstance().riderType) {
                RiderType.ZHUDIAN -> {
                    handleZhuDian(list)
                }
                else -> {
                    handleShangQuan(list)
                }
            }
        }

        /**
         * Makes one card for each non-empty order list in each group. Group index 0 counts as the
         * current section, so only its cards get action buttons and the route icon. Only the first
         * card of groups 0 and 1 shows the current/next header. itemIndex counts cards made within
         * the group, not raw lists.
         */
        private fun handleShangQuan(list: OrderUnfinishList): ArrayList<OrderCardModel> {
            val result = ArrayList<OrderCardModel>()

            list.group_list?.let { orderListModels ->
                for ((sectionIndex, orderListModel) in orderListModels.withIndex()) {
                    orderListModel?.let { listModel ->
                        listModel.list?.let { orderModelLists ->
                            // 只统计非空的订单列表
                            var itemIndex = 0
                            // Whether the card is an enterprise card is decided by the first order
                            // in the list alone.
                            for (orderModelList in orderModelLists) {
                                if (orderModelList.isEmpty()) {
                                    continue
                                }
                                // The list is non-empty here, so first() cannot throw.
                                val isEnterprise: Boolean = orderModelList.first().isEnterpriseOrder()
                                val cardModel: OrderCardModel
                                if (isEnterprise) {
                                    cardModel = cardModelFromShangQuanEnterpriseInfo(orderModelList, sectionIndex == 0);
                                } else {
                                    cardModel = cardModelFromShangQuanInfo(orderModelList, sectionIndex == 0)
                                }
                                // For example, with groups [[a],[b,c]] and [[d]], card a shows the
                                // "当前任务" header, card d shows "后续任务", and card bc shows no header.
                                cardModel.showCurOrNextText = (sectionIndex == 0 || sectionIndex == 1) && itemIndex == 0
                                // Fills the header text only when the flag above is true.
                                updateHeaderInfo(cardModel, sectionIndex, itemIndex, list)
                                result.add(cardModel)
                                itemIndex++
                            }
                        }
                    }
                }
            }

            return result
        }

        /**
         * Builds a card whose header comes from the order with the lowest status. Its child list
         * has one nested card per enterprise group, followed by one thumbnail per non-enterprise
         * order. Each child also gets the comma-joined ids of all orders in the list.
         */
        private fun cardModelFromShangQuanEnterpriseInfo(list: List<OrderModel>, inCurrentSection: Boolean): OrderCardModel {
            // 全部按照 group 分组 处理
            val orderGroup = translateToGroup(list)

            // 生成model
            val cardModel = shangQuanGroupEnterpriseCardModel(latestOrderModel(list), inCurrentSection)
            // For example, orders 11 and 12 give "11,12". Every child card gets this same string.
            val orderIds = list.joinToString(",") { it.orderId }
            cardModel.orderIds = orderIds

            // 拼接
            // 1. cardList中添加非最后一个group的卡片列表
            val temp = ArrayList<BasicOrderCardModel>()
            // translateToGroup always puts the non-enterprise orders last. This sublist holds only
            // the enterprise groups and is empty when there are none.
            temp.addAll(orderGroup.subList(0, orderGroup.size - 1).map {
                orderEnterpriseThumbnailCardModelFromOrderList(
                    it,
                    inCurrentSection,
                    cardModel.orderIds
                )
            })

            // 2. 最后一个分组的信息加入 cardInfo 中
            temp.addAll(orderGroup.last().map {
                // The last entry holds the non-enterprise orders of this list, and each becomes a
                // plain thumbnail.
                orderThumbnailCardModelFromOrder(it, inCurrentSection, cardModel.orderIds)
            })

            // Enterprise group cards come first, then the plain thumbnails, in that order.
            cardModel.cardList = temp

            return cardModel
        }

        /**
         * Splits the list into runs of enterprise orders and starts a new run whenever
         * enterpriseGroup changes from the previous enterprise order. Non-enterprise orders are
         * left out of the runs, and all of them are added as one final entry. For [A1(g1), A2(g1),
         * P, B1(g2)] the result is [[A1,A2],[B1],[P]]. Any non-empty input gives at least two
         * entries, so callers can take subList(0, size-1) and last(). An empty input gives an
         * empty result, on which last() would throw; callers only pass non-empty lists.
         */
        private fun translateToGroup(list: List<OrderModel>): ArrayList<List<OrderModel>> {
            val result = ArrayList<List<OrderModel>>()
            if (list.isEmpty()) {
                return result
            }
            var group = ArrayList<OrderModel>()
            // The starting group is read from the first item, even when that item is not an
            // enterprise order.
            var currentENT = list.first().enterpriseGroup
            for (item in list) {
                // Skipped orders do not break a run. Enterprise orders on either side of them stay
                // together while their group is the same.
                if (!item.isEnterpriseOrder()) {
                    continue;
                }
                // Only a change between neighbouring orders splits a run. g1, g2, g1 makes three
                // runs, not two.
                if (item.enterpriseGroup != currentENT) {
                    result.add(group)
                    currentENT = item.enterpriseGroup
                    group = ArrayList()
                }
                group.add(item)
            }
            // Closes the last run of enterprise orders before the list of non-enterprise orders is
            // added.
            result.add(group)
            // 平台订单单独处理 后面会对其列表进行处理
            result.add(list.filter { !it.isEnterpriseOrder() })
            return result
        }

        /**
         * The header for an enterprise card. Before the order is fetched it shows the shop to
         * navigate to; after that it shows the expected time and the remaining or late minutes.
         */
        private fun shangQuanGroupEnterpriseCardModel(
            order: OrderModel,
            inCurrentSection: Boolean
        ): OrderCardModel {
            val cardModel = OrderCardModel()
            cardModel.cash = order.cash
            cardModel.expectTime = order.expectTime
            cardModel.cabinetInfo = order.cabinetInfo
            // isInCarbin simply mirrors whether cabinetInfo is present.
            cardModel.isInCarbin = cardModel.cabinetInfo != null
            // 地址信息
            cardModel.showNavigateModel = !order.isOrderFetched()     // 已取餐时不显示 navigate
            // The icon and shop texts are set only in this case. Otherwise they keep the defaults
            // of the new OrderCardModel.
            if (cardModel.showNavigateModel) {
                cardModel.iconNavigateLeft = order.brandIcon
                cardModel.navigateTextMain = order.shopName
                cardModel.navigateTextDetail = order.shopAddress
            }
            // showLeftTimeModel is always the opposite of showNavigateModel, and showExpectTime
            // follows it.
            cardModel.showLeftTimeModel = !cardModel.showNavigateModel // left time 和 navigate 二选一
            cardModel.showExpectTime = cardModel.showLeftTimeModel
            if (cardModel.showLeftTimeModel) {
                // expectTime is read as seconds. calculateLeftTime multiplies it by 1000 before
                // comparing it with the clock.
                calculateLeftTime(cardModel, order.expectTime.toLong())
            }

            cardModel.shopId = order.shopId
            cardModel.shopName = order.shopName
            // A missing or non-numeric coordinate becomes 0.0 instead of throwing.
            cardModel.lat = order.shopLat.toDoubleOrNull() ?: 0.0
            cardModel.lng = order.shopLng.toDoubleOrNull() ?: 0.0
            cardModel.expectTime = order.expectTime

            // Only cards in the current section (group index 0) get the route icon on the right.
            if (inCurrentSection) {
                cardModel.iconNavigateRight = R.drawable.icon_list_call_route_xxhdpi
            } else {
                cardModel.iconNavigateRight = null
            }

            cardModel.navigateBean = order.navigationBean()

            // 信息卡片
            cardModel.showCardList = true

            // 当前卡片 orderId
            cardModel.orderId = order.orderId
            cardModel.brandId = order.brandId

            // 下方按钮
            if (inCurrentSection) {
                // Sets the button text only in the current section: "确认到店" for Accepted, "批量送达"
                // for Fetched, empty otherwise. Outside the current section the text keeps its
                // default.
                val orderStatus = order.orderStatus.toInt()
                when (orderStatus) {
                    OrderStatus.Accepted.value -> {
                        // 已接单
                        cardModel.bigButtonText = "确认到店"
                    }
                    OrderStatus.Fetched.value -> {
                        // 已取餐
                        cardModel.bigButtonText = "批量送达"
                    }
                    else -> {
                        cardModel.bigButtonText = ""
                    }
                }
            }

            //拍照及隐私号
            cardModel.needTakePhoto = order.isNeedTakePhoto()
            cardModel.useExteriorConcealPhone = order.useExteriorConcealPhone()
            cardModel.userConcealPhoneMain = order.userConcealPhoneMain
            cardModel.userConcealPhoneExtend = order.userConcealPhoneExtend

            return cardModel;
        }

        /**
         * The header of a multi-order card that is not an enterprise card. It always shows the
         * first order's shop and is only used while that order is below Fetched.
         */
        private fun shangQuanGroupCardModel(
            firstOrder: OrderModel,
            inCurrentSection: Boolean
        ): OrderCardModel {
            val cardModel = OrderCardModel()
            cardModel.cash = firstOrder.cash
            // 地址信息
            cardModel.showNavigateModel = true      // 如果有多个订单 确定信息显示这个 navigateModel
            cardModel.iconNavigateLeft = firstOrder.brandIcon
            cardModel.cabinetInfo = firstOrder.cabinetInfo
            cardModel.isInCarbin = firstOrder.cabinetInfo != null
            cardModel.navigateTextMain = firstOrder.shopName
            cardModel.navigateTextDetail = firstOrder.shopAddress

            cardModel.shopId = firstOrder.shopId
            cardModel.shopName = firstOrder.shopName
            cardModel.lat = firstOrder.shopLat.toDoubleOrNull() ?: 0.0
            cardModel.lng = firstOrder.shopLng.toDoubleOrNull() ?: 0.0
            cardModel.expectTime = firstOrder.expectTime

            if (inCurrentSection) {
                cardModel.iconNavigateRight = R.drawable.icon_list_call_route_xxhdpi
            } else {
                cardModel.iconNavigateRight = null
            }

            cardModel.showNewResaleIcon = firstOrder.isNewResaleOrderType()
            cardModel.navigateBean = firstOrder.navigationBean()
            cardModel.showCardList = true

            // 当前卡片 orderid
            cardModel.orderId = firstOrder.orderId
            cardModel.brandId = firstOrder.brandId

            // 下方按钮
            if (inCurrentSection) {
                // Only Accepted sets the text. Any other status leaves the default.
                if (firstOrder.orderStatus.toInt() == OrderStatus.Accepted.value) {
                    // 接单状态下
                    cardModel.bigButtonText = "确认到店"
                }
            }

            //拍照及隐私号
            cardModel.needTakePhoto = firstOrder.isNeedTakePhoto()
            cardModel.useExteriorConcealPhone = firstOrder.useExteriorConcealPhone()
            cardModel.userConcealPhoneMain = firstOrder.userConcealPhoneMain
            cardModel.userConcealPhoneExtend = firstOrder.userConcealPhoneExtend

            return cardModel
        }

        /**
         * A child card for one order inside an enterprise group. enterpriseOrderStatus is the
         * status of the group's lowest-status order, which lets each child know whether the whole
         * group has reached pickup. It starts from the plain thumbnail, then hides the destination
         * and left time and sets the button text by rider type.
         */
        private fun orderEnterpriseThumbnailCardModelFromOrder(order: OrderModel, inCurrentSection: Boolean, enterpriseOrderStatus: Int, orderIds: String): OrderThumbnailCardModel {
            val model = orderThumbnailCardModelFromOrder(order, inCurrentSection, orderIds)
            model.showDestination = false
            model.showLeftTime = false
            // The call button shows only for current-section orders that are already fetched.
            model.showCallButton = inCurrentSection && order.isOrderFetched()
            model.enterpriseGroup = order.enterpriseGroup
            model.enterpriseSubGroup = order.enterpriseSubGroup
            model.navigateBean = order.navigationBean()
            model.takeButtonText = ""

            // A ZHUDIAN rider gets take-button text only while in the shop. Outside the shop, the
            // confirm and question entry shows only for current-section orders that are already
            // fetched.
            if (RiderManager.getInstance().isZhudianRider()) {
                // 助点状态
                if (RiderManager.getInstance().isInShop()) {
                    // 店内模式
                    when (order.orderStatus.toInt()) {
                        OrderStatus.Fetched.value -> {
                            model.takeButtonText = "已取餐"
                        }
                        OrderStatus.ArrivedInShop.value -> {
                            model.takeButtonText = if (order.cabinetInfo == null) "取餐" else "开柜码"
                        }
                        else -> {
                            model.takeButtonText = ""
                        }
                    }
                }
                // 是否显示接餐和问题单入口
                model.showConfirmAndQuestionButton = inCurrentSection && isZhuDianNotInShopDeliverying(order.orderStatus)
            } else {
                // 商圈骑手
                if (inCurrentSection) {
                    when (order.orderStatus.toInt()) {
                        OrderStatus.Fetched.value -> {
                            // For example, if this order is Fetched but another order in the group
                            // is still ArrivedInShop, the group status is below Fetched and "已取餐"
                            // shows. Once all orders are fetched, the text is cleared.
                            if (enterpriseOrderStatus < OrderStatus.Fetched.value) {
                                model.takeButtonText = "已取餐"
                            } else {
                                // 确保全部取餐了 才显示任何文字
                                model.takeButtonText = ""
                            }
                        }
                        OrderStatus.ArrivedInShop.value -> {
                            model.takeButtonText = if (order.cabinetInfo == null) "取餐" else "开柜码"
                        }
                        else -> {
                            model.takeButtonText = ""
                        }
                    }
                    // 是否显示接餐和问题单入口
                    model.showConfirmAndQuestionButton = enterpriseOrderStatus == OrderStatus.Fetched.value
                }
            }

            model.needTakePhoto = order.isNeedTakePhoto()
            model.useExteriorConcealPhone = order.useExteriorConcealPhone()
            model.userConcealPhoneMain = order.userConcealPhoneMain
            model.userConcealPhoneExtend = order.userConcealPhoneExtend

            return model
        }

        /**
         * The plain per-order thumbnail. Enterprise child cards also start from it. The take
         * button shows only for current-section orders at ArrivedInShop: "取餐" without a cabinet,
         * "开柜码" with one.
         */
        private fun orderThumbnailCardModelFromOrder(order: OrderModel, inCurrentSection: Boolean, orderIds: String): OrderThumbnailCardModel {
            val model = OrderThumbnailCardModel()
            model.orderId = order.orderId
            model.orderIds = orderIds
            model.orderNum = order.orderNum
            model.orderStatus = order.orderStatus
            model.shopId = order.shopId
            model.shopName = order.shopName
            model.cabinetInfo = order.cabinetInfo
            model.isInCarbin = order.cabinetInfo != null
            // 价格
            updateCardPrice(model, order)
            // 剩余时间
            calculateLeftTime(model, order.expectTime.toLong())
            // 如果已到店 显示 取餐、开柜码
            if (order.orderStatus.toInt() == OrderStatus.ArrivedInShop.value && inCurrentSection) {
                // No cabinet means the order is taken in person. Otherwise the rider is shown the
                // cabinet code action.
                if (order.cabinetInfo == null) {
                    model.takeButtonText = "取餐"
                } else {
                    model.takeButtonText = "开柜码"
                }
            }
            // 用户信息
            model.userPhone = order.userPhone
            model.brandId = order.brandId
            model.userConcealPhone = order.userConcealPhone
            model.userName = order.userName
            model.destination = order.userAddress
            // Both flags are always true here. orderEnterpriseThumbnailCardModelFromOrder turns
            // them off afterwards.
            model.showLeftTime = true
            model.showDestination = true
            model.estimateDishTime = order.estimateDishesTime
            // A null or non-numeric estimate counts as 0, which hides the estimate.
            val estimateMills = order.estimateDishesTime?.toLongOrNull() ?: 0
            // Unlike toInt elsewhere, a non-numeric status here counts as 0 and does not throw.
            model.showEstimateDishesTime = estimateMills > 0 && (order.orderStatus.toIntOrNull() ?: 0) < OrderStatus.Fetched.value

            //拍照及隐私号
            model.needTakePhoto = order.isNeedTakePhoto()
            model.useExteriorConcealPhone = order.useExteriorConcealPhone()
            model.userConcealPhoneMain = order.userConcealPhoneMain
            model.userConcealPhoneExtend = order.userConcealPhoneExtend

            return model
        }

        /**
         * A nested card for one enterprise group. The order with the lowest status gives the
         * header data and the group status. Each order in the group becomes a child card numbered
         * from 1.
         */
        private fun orderEnterpriseThumbnailCardModelFromOrderList(orderList: List<OrderModel>, inCurrentSection: Boolean, orderIds: String): OrderEnterpriseThumbnailCardModel {
            val model = OrderEnterpriseThumbnailCardModel()
            // latestOrderModel picks the order with the lowest status, so the group is treated as
            // no further along than its slowest order.
            val currentOrder = latestOrderModel(orderList) // 当前大模块的订单
            model.enterpriseGroup = currentOrder.enterpriseGroup
            model.enterpriseSubGroup = currentOrder.enterpriseSubGroup
            model.orderId = currentOrder.orderId
            model.orderStatus = currentOrder.orderStatus
            model.cabinetInfo = currentOrder.cabinetInfo
            model.isInCarbin = currentOrder.cabinetInfo != null
            model.shopId = currentOrder.shopId
            model.shopName = currentOrder.shopName
            model.navigateBean = currentOrder.navigationBean()

            // 估算出餐时间
            model.estimateDishTime = currentOrder.estimateDishesTime
            val estimateMills = currentOrder.estimateDishesTime?.toLongOrNull() ?: 0
            // Shown only when the estimate is positive and the lowest-status order is not yet
            // fetched.
            val isShowEstimateDishesTime = estimateMills > 0 && (currentOrder.orderStatus.toIntOrNull() ?: 0) < OrderStatus.Fetched.value
            model.showEstimateDishesTime = isShowEstimateDishesTime

            // 剩余时间
            calculateLeftTime(model, currentOrder.expectTime.toLong())

            // 按钮 接餐 问题单
            val enterpriseOrderStatus = currentOrder.orderStatus.toInt()

            // 批量取餐按钮
            if (!RiderManager.getInstance().isZhudianRider() && inCurrentSection) {
                // The batch take button is for riders who are not ZHUDIAN, in the current section,
                // while the lowest status is ArrivedInShop.
                if (enterpriseOrderStatus == OrderStatus.ArrivedInShop.value) {
                    // Compares the raw status string with the number as text. A status written
                    // differently, such as with a leading zero, would not match.
                    val enterpriseOrders = orderList.filter { it.orderStatus == OrderStatus.ArrivedInShop.value.toString() }
                    if (enterpriseOrders.all { it.cabinetInfo != null }) {
                        // 都是到店可开柜
                        model.takeButtonText = "请依次开柜取餐"
                        // When every arrived order has a cabinet, it counts n cabinet orders and 0
                        // others. For example, 3 arrived orders all with cabinets give
                        // BatchTakeModel(3, 0).
                        model.batchTakeStatus = BatchTakeModel(enterpriseOrders.size, 0)
                    } else {
                        model.takeButtonText = "批量取餐"
                        // For example, 3 arrived orders with 2 cabinets give BatchTakeModel(2, 1)
                        // and the "批量取餐" text.
                        val cabinetCount = enterpriseOrders.count { it.cabinetInfo != null }
                        val noCabinetCount = enterpriseOrders.count { it.cabinetInfo == null }
                        model.batchTakeStatus = BatchTakeModel(cabinetCount, noCabinetCount)
                    }
                }
            }

            // Both address fields come from the lowest-status order, not from each child.
            model.destination = currentOrder.userAddress
            model.navigationAddress = currentOrder.userAddress

            // 订单信息
            model.subCards = orderList.mapIndexed { index, order ->
                val card = orderEnterpriseThumbnailCardModelFromOrder(order, inCurrentSection, enterpriseOrderStatus, orderIds)
                // 企业送 1 2 3 ...
                card.qiyeNum = "企业送 ${index+1}"
                // For example, a group of three orders gives "企业送 1" to "企业送 3", in list order.
                return@mapIndexed card
            }

            // show header
            if (RiderManager.getInstance().isZhudianRider()) {
                // 助点模式
                if (RiderManager.getInstance().isInShop()) {
                    // 店内模式
                    model.showHeader = false
                } else {
                    // 外卖模式
                    model.showHeader = enterpriseOrderStatus >= OrderStatus.Fetched.value
                }
            } else {
                // 商圈模式
                model.showHeader = true
            }

            // 更新 destination 是否显示
            // 显示条件： 非助点 && 未取餐
            model.showDestination = !RiderManager.getInstance().isZhudianRider() && enterpriseOrderStatus < OrderStatus.Fetched.value

            // Left time and navigation are set only when the header shows. Before the group is
            // fetched it shows left time; after that it shows navigation. When the header is
            // hidden, both keep their defaults.
            if (model.showHeader) {
                // 显示剩余时间或者导航
                model.showLeftTime = enterpriseOrderStatus < OrderStatus.Fetched.value
                // Always the opposite of showLeftTime, so one of the two shows at a time.
                model.showNavigation = !model.showLeftTime
            }

            // show buttons
            model.showButtons = inCurrentSection

            // 是否拍照、隐私号
            model.needTakePhoto = currentOrder.isNeedTakePhoto()
            model.useExteriorConcealPhone = currentOrder.useExteriorConcealPhone()
            model.userConcealPhoneMain = currentOrder.userConcealPhoneMain
            model.userConcealPhoneExtend = currentOrder.userConcealPhoneExtend

            return model
        }

        /**
         * Returns the order with the lowest numeric status. If several orders share that status,
         * the earliest one in the list wins. It throws on an empty list, so callers pass only
         * non-empty lists.
         */
        private fun latestOrderModel(list: List<OrderModel>): OrderModel {
            var firstModel = list.first()
            list.forEach {
                // Strict `>` keeps the earlier order when statuses are equal.
                if (firstModel.orderStatus.toInt() > it.orderStatus.toInt()) {
                    firstModel = it
                }
            }
            return firstModel
        }

        /**
         * A full card for a single order in a layout for riders who are not ZHUDIAN. Its status
         * decides the take button, whether it navigates to the shop or the user, the phone icon,
         * the destination block and the confirm buttons. It does not build a child card list.
         */
        private fun shangQuanSingleCardModel(
            order: OrderModel,
            inCurrentSection: Boolean
        ): OrderCardModel {
            val result = OrderCardModel()
            result.cash = order.cash
            // 基本信息
            result.orderId = order.orderId
            result.orderNum = order.orderNum
            result.orderStatus = order.orderStatus
            result.shopId = order.shopId
            result.shopName = order.shopName
            result.expectTime = order.expectTime
            result.isInCarbin = order.cabinetInfo != null
            result.cabinetInfo = order.cabinetInfo

            // 剩余时间
            result.showLeftTimeModel = true
            // Shows the remaining or late minutes for every status.
            calculateLeftTime(result, order.expectTime.toLong())

            // 是否是转单订单
            result.showNewResaleIcon = order.isNewResaleOrderType()

            // 取餐按钮
            val status = order.orderStatus.toInt()
            // Before pickup, the take button shows only in the current section.
            // isTakeButtonConfirmArrive tells the arrive-confirm step (UnAcceptOrder and Accepted)
            // apart from the in-shop take step (ArrivedInShop). Fetched and later statuses show
            // the expected time instead.
            when(status) {
                OrderStatus.Fetched.value -> {
                    result.showTakeButton = false
                    result.showExpectTime = true
                }
                // UnAcceptOrder and Accepted share one branch.
                OrderStatus.UnAcceptOrder.value,
                OrderStatus.Accepted.value -> {
                    // 接单状态下
                    result.showTakeButton = inCurrentSection
                    result.isTakeButtonClicked = false
                    result.isTakeButtonConfirmArrive = true
                }
                OrderStatus.ArrivedInShop.value -> {
                    // 店内待取餐状态
                    result.showTakeButton = inCurrentSection
                    result.isTakeButtonClicked = false
                    result.isTakeButtonConfirmArrive = false
                }
                else -> {
                    result.showTakeButton = false
                    result.showExpectTime = true
                }
            }


            // Always true here, and only its target changes with the status below.
            result.showNavigateModel = true
            // 地址信息
            if (inCurrentSection) {
                result.iconNavigateRight = R.drawable.icon_list_call_route_xxhdpi
            } else {
                result.iconNavigateRight = null
            }

            // Up to ArrivedInShop, the card navigates to the shop with its brand icon. From
            // Fetched onwards it navigates to the user's address with an empty icon.
            when (order.orderStatus.toInt()) {
                OrderStatus.Undistributed.value, OrderStatus.UnAcceptOrder.value, OrderStatus.Accepted.value, OrderStatus.ArrivedInShop.value -> {
                    // 未配送 未接单 已接单 已到店
                    result.iconNavigateLeft = order.brandIcon
                    result.navigateTextMain = order.shopName
                    result.navigateTextDetail = order.shopAddress
                    result.lat = order.shopLat.toDoubleOrNull() ?: 0.0
                    result.lng = order.shopLng.toDoubleOrNull() ?: 0.0
                }
                else -> {
                    result.iconNavigateLeft = ""
                    result.navigateTextMain = order.userAddress
                    result.lat = order.userLat.toDoubleOrNull() ?: 0.0
                    result.lng = order.userLng.toDoubleOrNull() ?: 0.0
                }
            }
            // The navigation data comes from the order itself whatever the status.
            result.navigateBean = order.navigationBean()

            // 信息卡
            result.showCardList = false
            result.cardList = null

            // 用户信息
            result.showUserInfoModel = true
            result.userName = order.userName
            result.userPhone = order.userPhone
            result.userConcealPhone = order.userConcealPhone
            // The phone icon shows only after the shop stage and only in the current section.
            result.showPhoneIcon = when (order.orderStatus.toInt()) {
                OrderStatus.Undistributed.value, OrderStatus.UnAcceptOrder.value, OrderStatus.Accepted.value, OrderStatus.ArrivedInShop.value -> {
                    false
                }
                else -> {
                    inCurrentSection
                }
            }

            // 预计出餐时间
            result.estimateDishTime = order.estimateDishesTime
            // Same rule as the thumbnails: a positive estimate, shown only before Fetched.
            val estimateMills = order.estimateDishesTime?.toLongOrNull() ?: 0
            result.showEstimateDishesTime =
                estimateMills > 0 && (order.orderStatus.toIntOrNull() ?: 0) < OrderStatus.Fetched.value

            // 价格
            updateCardPrice(result, order)
            // The destination block shows only before pickup. After that the navigate block
            // already shows the user's address.
            result.showDestModel = when (order.orderStatus.toInt()) {
                OrderStatus.Undistributed.value,
                OrderStatus.UnAcceptOrder.value,
                OrderStatus.Accepted.value,
                OrderStatus.ArrivedInShop.value -> {
                    // 未配送 未接单 已接单 已到店
                    true
                }
                else -> {
                    false
                }
            }
            result.destination = order.userAddress

            // 确定到店/确认送达按钮
            result.showConfirmButtons = when (order.orderStatus.toInt()) {
                OrderStatus.Undistributed.value,
                OrderStatus.UnAcceptOrder.value,
                OrderStatus.Accepted.value,
                OrderStatus.ArrivedInShop.value
                -> {
                    // 未配送 未接单 已接单 已到店 不显示按钮
                    false
                }
                // Confirm buttons show only for a Fetched order in the current section. All other
                // statuses hide them.
                OrderStatus.Fetched.value -> {
                    // 已取餐
                    inCurrentSection
                }
                else -> {
                    false
                }
            }

            // 推荐入口
            result.recommendEntrance = order.recommendEntrance
            result.buttonText = order.buttonText
            result.recommendText = order.recommendText
            result.brandId = order.brandId

            //拍照及隐私号
            result.needTakePhoto = order.isNeedTakePhoto()
            result.useExteriorConcealPhone = order.useExteriorConcealPhone()
            result.userConcealPhoneMain = order.userConcealPhoneMain
            result.userConcealPhoneExtend = order.userConcealPhoneExtend

            return result
        }

        /**
         * Copies the price fields and builds the price text. Amounts are in cents, so a cash value
         * of 1250 shows as "12.50元 (需收现金)". Before Fetched, the block shows only when there is
         * cash to collect or the order is a big order. From Fetched onwards it always shows: the
         * cash text if there is cash, otherwise the paid total.
         */
        private fun updateCardPrice(cardModel: BasicOrderCardModel, order: OrderModel) {
            cardModel.totalPrice = order.totalPrice
            cardModel.isBigOrder = order.isBigOrder == "1"
            cardModel.suborderNum = order.suborderNum.toIntOrNull() ?: 0
            cardModel.isChildOrder = order.isChildOrder.toIntOrNull() ?: 0
            cardModel.cash = order.cash
            // 需收现金金额
            val cashOrder = "%.2f".format(order.cash / 100.0)
            val cashPrice = cashOrder + "元 (需收现金)"

            when {
                // Before Fetched, with no cash but isBigOrder "1", the block shows and price keeps
                // its earlier value.
                order.orderStatus.toInt() < OrderStatus.Fetched.value -> {
                    // isBigOrder counts as big only when it equals the exact string "1".
                    cardModel.showPriceModel = (order.cash > 0) || (order.isBigOrder == "1")
                    if (order.cash > 0) {
                        cardModel.price = cashPrice
                    }
                }
                else -> {
                    cardModel.showPriceModel = true
                    if (order.cash > 0) {
                        cardModel.price = cashPrice
                    } else {
                        // totalPrice is a string in cents. For example, "3500" shows "35.00元
                        // (已支付)", and a non-numeric value shows "0.00".
                        val orderIsPaid = order.totalPrice.toDoubleOrNull()
                        val paidPrice = orderIsPaid?.let { "%.2f".format(it / 100.0) } ?: "0.00"
                        cardModel.price = "$paidPrice" + "元 (已支付)"
                    }
                }
            }
        }

        /**
         * Picks the card type for one non-enterprise order list. A grouped card is used when the
         * first order is before Fetched and there is more than one order. In every other case it
         * is a single-order card for the first order only, and any other orders in the list are
         * not shown.
         */
        private fun cardModelFromShangQuanInfo(
            orderModelList: List<OrderModel>,
            inCurrentSection: Boolean
        ): OrderCardModel {
            // 根据 orderModelList 产生卡片模型
            val firstOrder = orderModelList.first()

            // The first order alone decides the type. For example, two orders where the first is
            // Accepted give a grouped card, and two orders where the first is Fetched give a
            // single card for the first order.
            val cardModel = if (firstOrder.orderStatus.toInt() < OrderStatus.Fetched.value && orderModelList.size > 1) {
                // 状态小于已取餐，且多于1单 更新多单信息 是多模块卡片
                val dataCardModel = shangQuanGroupCardModel(firstOrder, inCurrentSection)
                // The joined ids fill both orderIds and orderId, so actions on a grouped card
                // refer to all its orders.
                val orderIdsStr = orderModelList.joinToString(",") { it.orderId }
                dataCardModel.orderIds = orderIdsStr
                dataCardModel.orderId = orderIdsStr

                // Each order becomes a plain thumbnail that carries the same joined ids.
                dataCardModel.cardList =
                    orderModelList.map {
                        orderThumbnailCardModelFromOrder(
                            it,
                            inCurrentSection,
                            orderIdsStr
                        )
                    }
                dataCardModel.recommendEntrance = firstOrder.recommendEntrance
                dataCardModel.buttonText = firstOrder.buttonText
                dataCardModel.recommendText = firstOrder.recommendText

                dataCardModel
            } else {
                shangQuanSingleCardModel(firstOrder, inCurrentSection)
            }

            // A photo is needed if any order in the list needs one. The phone fields always come
            // from the first order.
            for(order in orderModelList) {
                cardModel.needTakePhoto = cardModel.needTakePhoto || order.isNeedTakePhoto()
                cardModel.useExteriorConcealPhone = firstOrder.useExteriorConcealPhone()
                cardModel.userConcealPhoneMain = firstOrder.userConcealPhoneMain
                cardModel.userConcealPhoneExtend = firstOrder.userConcealPhoneExtend
            }

            return cardModel
        }

        /**
         * Adds up the order counts of every group after the first, for the "后续任务" header. It
         * returns 0 when there are no groups.
         */
        private fun countOfNextGroupOrder(list: OrderUnfinishList): Int {
            list.group_list?.let {
                // Null groups add 0. Counting depends on the rider type, as in
                // calculateOrderTotalCount.
                return it.filterIndexed { index, _ -> index != 0 }.sumOf { it?.totalOrderCount(RiderManager.getInstance().isZhudianRider()) ?: 0 }
            }
            return 0
        }

        /**
         * The count for group 0 alone, or 0 when the first group is null or missing.
         */
        private fun countOfCurrentGroupOrder(list: OrderUnfinishList): Int {
            list.group_list?.let {
                return it.firstOrNull()?.totalOrderCount(RiderManager.getInstance().isZhudianRider()) ?: 0
            }
            return 0
        }

        /**
         * The layout for ZHUDIAN riders. An enterprise order list becomes one nested card. Each
         * order in any other list gets its own card. itemIndex counts cards within the group, so
         * the header goes to the first card made in group 0 or 1.
         */
        private fun handleZhuDian(list: OrderUnfinishList): ArrayList<OrderCardModel> {
            val result = ArrayList<OrderCardModel>()

            list.group_list?.let { orderListModels ->
                for ((sectionIndex, orderListModel) in orderListModels.withIndex()) {
                    orderListModel?.let { listModel ->
                        listModel.list?.let { orderModelLists ->
                            // 按生成的卡片计数
                            var itemIndex = 0
                            // Empty lists make no card and do not move itemIndex.
                            for (orderModelList in orderModelLists) {
                                if (orderModelList.isEmpty()) {
                                    continue
                                }
                                // As in handleShangQuan, the first order decides whether the whole
                                // list is treated as enterprise.
                                val isEnterprise: Boolean = orderModelList.first().isEnterpriseOrder()
                                if (isEnterprise) {
                                    val cardModel: OrderCardModel = cardModelFromZhuDianEnterpriseInfo(orderModelList, sectionIndex == 0)
                                    cardModel.showCurOrNextText = shouldShowCurOrNextText(sectionIndex, itemIndex, list)
                                    updateHeaderInfo(cardModel, sectionIndex, itemIndex, list)
                                    result.add(cardModel)
                                    itemIndex++
                                } else {
                                    // A list of three plain orders gives three cards here. Only
                                    // the first of them can get the header.
                                    for (order in orderModelList) {
                                        val cardModel = cardModelFromZhudianInfo(order, sectionIndex == 0)
                                        cardModel.showCurOrNextText = shouldShowCurOrNextText(sectionIndex, itemIndex, list)
                                        updateHeaderInfo(cardModel, sectionIndex, itemIndex, list)
                                        result.add(cardModel)
                                        itemIndex++
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return result
        }

        /**
         * False while the rider is in the shop. For the first card of group 0 or 1 it is true only
         * when the data has no order of the not-in-shop kind. Every other card gets false.
         */
        private fun shouldShowCurOrNextText(sectionIndex: Int, itemIndex: Int, list: OrderUnfinishList): Boolean =
                if (RiderManager.getInstance().isInShop()) {
                    false
                } else if ((sectionIndex == 0 || sectionIndex == 1) && itemIndex == 0) {
                    // Reads the list passed in, not the cached field. create passes the same
                    // object, so both give the same answer.
                    !list.hasOrderOfNotInShop()
                } else {
                    false
                }

        /**
         * The ZHUDIAN enterprise card. It starts from the single-order card for the lowest-status
         * order, then hides the user, price and navigate blocks, blanks the order number and adds
         * the grouped child cards. The enterprise icon and the destination block hide together
         * once the rider is out of the shop and that order is fetched.
         */
        private fun cardModelFromZhuDianEnterpriseInfo(orderModelList: List<OrderModel>, inCurrentSection: Boolean): OrderCardModel {
            // 全部按照 group 分组 处理
            val orderGroup = translateToGroup(orderModelList)
            // 生成model
            val contentInfoOrder = latestOrderModel(orderModelList)
            // This reuse fills the time, take button, coordinates and navigation from one order
            // before the lines below override what the group card does differently.
            val cardModel = cardModelFromZhudianInfo(contentInfoOrder, inCurrentSection)
            // Overrides the cabinet flag that the single-order card set.
            cardModel.isInCarbin = false

            // 标记 企业icon 显示， 非店内且已取餐时不显示
            val notInShopDeliverying = isZhuDianNotInShopDeliverying(contentInfoOrder.orderStatus)
            // For example, an out-of-shop rider with the lowest-status order Fetched sees no
            // enterprise icon and no destination.
            cardModel.showQiyeIcon = !notInShopDeliverying

            // 显示列表
            cardModel.showCardList = true
            // 隐藏用户信息
            cardModel.showUserInfoModel = false
            // 隐藏价格信息
            cardModel.showPriceModel = false
            // 隐藏订单号
            cardModel.orderNum = ""
            // 目的地显示与企业icon一致
            cardModel.showDestModel = cardModel.showQiyeIcon
            // 导航信息
            cardModel.showNavigateModel = false

            // 当前卡片 orderid
            cardModel.orderId = contentInfoOrder.orderId
            cardModel.brandId = contentInfoOrder.brandId

            // 大按钮文字
            cardModel.orderIds = orderModelList.joinToString(",") { it.orderId }
            // The batch delivery text shows only in the current section while out of the shop and
            // fetched. Otherwise it keeps its default.
            if (inCurrentSection && notInShopDeliverying) {
                cardModel.bigButtonText = "批量送达"
            }

            // 订单信息
            val temp = ArrayList<BasicOrderCardModel>()
            // Same split as the other enterprise card: enterprise groups first, then plain
            // thumbnails for the non-enterprise orders.
            temp.addAll(orderGroup.subList(0, orderGroup.size - 1).map {
                orderEnterpriseThumbnailCardModelFromOrderList(it, inCurrentSection, cardModel.orderIds)
            })
            // last() is always the non-enterprise list, which is empty when every order is
            // enterprise.
            temp.addAll(orderGroup.last().map {
                orderThumbnailCardModelFromOrder(it, inCurrentSection, cardModel.orderIds)
            })
            cardModel.cardList = temp

            //拍照及隐私号
            for(order in orderModelList) {
                cardModel.needTakePhoto = cardModel.needTakePhoto || order.isNeedTakePhoto()
                cardModel.useExteriorConcealPhone = contentInfoOrder.useExteriorConcealPhone()
                cardModel.userConcealPhoneMain = contentInfoOrder.userConcealPhoneMain
                cardModel.userConcealPhoneExtend = contentInfoOrder.userConcealPhoneExtend
            }

            return cardModel
        }

        /**
         * Does nothing unless showCurOrNextText was already set, so the header flag must be set
         * before this call. Group 0, card 0 gets the red "当前任务" and that group's count. Group 1,
         * card 0 gets "后续任务" and the count of every later group. With group totals 3, 2 and 4, the
         * texts are "共3单" and "共6单".
         */
        private fun updateHeaderInfo(cardModel: OrderCardModel, sectionIndex: Int, itemIndex: Int, list: OrderUnfinishList) {
            if (!cardModel.showCurOrNextText) {
                return
            }
            // handleShangQuan and shouldShowCurOrNextText only set the flag for groups 0 and 1 at
            // item 0, so one of these branches always matches.
            if (sectionIndex == 0 && itemIndex == 0) {
                cardModel.curOrNextText = "当前任务"
                cardModel.curOrNextTextColor = R.color.red_d62f35
                cardModel.curOrNextTextFollow = "共${countOfCurrentGroupOrder(list)}单"
            } else if ((sectionIndex == 1) && itemIndex == 0) {
                // Group 1 uses countOfNextGroupOrder, which also counts groups 2 and later.
                cardModel.curOrNextText = "后续任务"
                cardModel.curOrNextTextColor = R.color.black_333333
                cardModel.curOrNextTextFollow = "共${countOfNextGroupOrder(list)}单"
            }
        }

        // 助点：非店内状态下
        // 且状态等于已取餐
        private fun isZhuDianNotInShopDeliverying(orderStatus: String) = !RiderManager.getInstance().isInShop() && orderStatus.toInt() == OrderStatus.Fetched.value

        /**
         * The ZHUDIAN single-order card. Two conditions drive it: whether the rider is in the
         * shop, and whether the order is Fetched while the rider is out of the shop. In the shop
         * it shows the take button; out of the shop, once fetched, it shows navigation, the phone
         * icon and the confirm buttons.
         */
        private fun cardModelFromZhudianInfo(order: OrderModel, inCurrentSection: Boolean): OrderCardModel {
            val result = OrderCardModel()
            // Read once and reused for navigation, the phone icon, the destination block and the
            // confirm buttons below.
            val notInShopDeliverying = isZhuDianNotInShopDeliverying(order.orderStatus);

            // 基本信息
            result.cash = order.cash
            result.orderId = order.orderId
            result.orderNum = order.orderNum
            result.orderStatus = order.orderStatus
            result.shopId = order.shopId
            result.shopName = order.shopName
            result.expectTime = order.expectTime
            result.isInCarbin = order.cabinetInfo != null
            result.cabinetInfo = order.cabinetInfo
            result.brandId = order.brandId

            // 剩余时间
            result.showLeftTimeModel = true
            calculateLeftTime(result, order.expectTime.toLong())

            // 是否是转单订单
            result.showNewResaleIcon = order.isNewResaleOrderType()

            // 取餐按钮
            if (RiderManager.getInstance().isInShop()) {
                // 店内状态下
                result.showTakeButton = true
                result.showExpectTime = false
                // In the shop, the take button shows as already clicked once the order is Fetched
                // or later.
                if (order.orderStatus.toInt() < OrderStatus.Fetched.value) {
                    result.isTakeButtonClicked = false
                } else if (order.orderStatus.toInt() >= OrderStatus.Fetched.value) {
                    result.isTakeButtonClicked = true
                }
            } else {
                // 外卖状态下
                if (order.orderStatus.toInt() == OrderStatus.Accepted.value) {
                    // Out of the shop, only Accepted hides the expected time. Every other status
                    // shows it, and the take button stays hidden either way.
                    result.showTakeButton = false
                    result.showExpectTime = false
                } else {
                    result.showTakeButton = false
                    result.showExpectTime = true
                }
            }

            // 导航模块
            result.showNavigateModel = notInShopDeliverying

            // 地址信息
            when (order.orderStatus) {
                // Compares status strings. Up to ArrivedInShop the shop's coordinates are used;
                // Fetched and ArrivedUser use the user's. Any other status leaves lat and lng at
                // their defaults.
                OrderStatus.Undistributed.valueString() , OrderStatus.UnAcceptOrder.valueString(), OrderStatus.Accepted.valueString(), OrderStatus.ArrivedInShop.valueString() -> {
                    // 未配送 未接单 已接单 已到店
                    result.lat = order.shopLat.toDoubleOrNull() ?: 0.0
                    result.lng = order.shopLng.toDoubleOrNull() ?: 0.0
                }
                // ArrivedUser is handled only here in this file.
                OrderStatus.Fetched.valueString(), OrderStatus.ArrivedUser.valueString() -> {
                    result.lat = order.userLat.toDoubleOrNull() ?: 0.0
                    result.lng = order.userLng.toDoubleOrNull() ?: 0.0
                }
                else -> {}
            }

            // The route icon and the user's address are set only when navigation shows. Otherwise
            // they keep their defaults.
            if (result.showNavigateModel) {
                if (inCurrentSection) {
                    result.iconNavigateRight = R.drawable.icon_list_call_route_xxhdpi
                } else {
                    result.iconNavigateRight = null
                }
                result.navigateTextMain = order.userAddress
            }
            result.navigateBean = order.navigationBean()

            // 用户信息
            result.showUserInfoModel = true
            result.userName = order.userName
            result.userPhone = order.userPhone
            result.userConcealPhone = order.userConcealPhone
            // The phone icon needs both: out of the shop and fetched, and in the current section.
            result.showPhoneIcon = (notInShopDeliverying && inCurrentSection)

            // 预计出餐时间
            result.estimateDishTime = order.estimateDishesTime
            val estimateMills = order.estimateDishesTime?.toLongOrNull() ?: 0
            result.showEstimateDishesTime = estimateMills > 0 && (order.orderStatus.toIntOrNull() ?: 0) < OrderStatus.Fetched.value

            // 价格
            updateCardPrice(result, order)

            // 目的地
            result.showDestModel = !notInShopDeliverying
            // The address is always stored even when the destination block is hidden, and the
            // enterprise card reuses it.
            result.destination = order.userAddress

            // 确定到店/确认送达按钮
            result.showConfirmButtons = notInShopDeliverying && inCurrentSection

            // 以下信息和 status 无关
            // 推荐入口
            result.recommendEntrance = order.recommendEntrance
            result.buttonText = order.buttonText
            result.recommendText = order.recommendText

            //拍照及隐私号
            result.needTakePhoto = order.isNeedTakePhoto()
            result.useExteriorConcealPhone = order.useExteriorConcealPhone()
            result.userConcealPhoneMain = order.userConcealPhoneMain
            result.userConcealPhoneExtend = order.userConcealPhoneExtend

            return result;
        }

        /**
         * expectTime is in seconds. Minutes are rounded down, and an exact match with the clock
         * counts as late. For example, with 150 seconds left it shows "剩余" and 2, and 30 seconds
         * past it shows "迟到" and 0.
         */
        private fun calculateLeftTime(model: BasicOrderCardModel, expectTime: Long) {
            val now = System.currentTimeMillis()
            // Multiplying by 1000 changes the seconds into milliseconds to match
            // currentTimeMillis.
            val expectTimeMills = expectTime * 1000
            if (now < expectTimeMills) {
                // 剩余时间
                model.leftTimeColor = R.color.black
                model.leftTimeLeftText = "剩余"
                // Integer division drops any part of a minute.
                model.leftTimeNumText = ((expectTimeMills - now) / 1000 / 60).toString()
            } else {
                // 迟到时间
                model.leftTimeColor = R.color.red_d62f35
                model.leftTimeLeftText = "迟到"
                // Counts late minutes the same way, in the red colour.
                model.leftTimeNumText = ((now - expectTimeMills) / 1000 / 60).toString()
            }
        }

    }


    /**
     * A single shared manager, created the first time the instance property is read.
     */
    companion object {
        private const val TAG = "OrderListManager"

        /**
         * Without the rename, the private property's getter would compile to the JVM name
         * getInstance and clash with the public getInstance() below.
         */
        @get:JvmName("createdInstance")
        private var instance: OrderListManager? = null
            get() {
                // The null check and create are not locked, so the first call from two threads at
                // once could create two managers.
                if (field == null) {
                    field = OrderListManager()
                }
                return field
            }

        /**
         * The getter above creates the manager when needed, so the `!!` is never reached with
         * null.
         */
        fun getInstance(): OrderListManager {
            return instance!!
        }
    }
}
