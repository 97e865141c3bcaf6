/*
 * Shows the rider's current orders as numbered markers on a full-screen AMap view. On create it
 * registers for order-list and location updates, sets up the map and a MapModeExtension, and asks
 * OrderListManager for a refresh 200 ms later. Each order-list change rebuilds mList through
 * packageData, restarts a repeating poll that rebuilds the markers from the stored list, and
 * refreshes the map. Orders still waiting for pickup become a shop node showing an order count,
 * and fetched or arrived orders become a customer node showing the remaining time and a phone
 * tail. mBean is built once around mList, and packageData clears and refills that same list in
 * place.
 */
package com.evrario.kfc.knight.navigation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import com.amap.api.maps.AMap
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.base.BaseTitleActivityDelegate
import com.evrario.kfc.knight.base.KnightBaseActivity
import com.evrario.kfc.knight.managers.OrderCardModel
import com.evrario.kfc.knight.managers.OrderListChangeListener
import com.evrario.kfc.knight.managers.OrderListManager
import com.evrario.kfc.knight.model.OrderStatus
import com.evrario.kfc.knight.navigation.helper.MapModeHelper
import com.evrario.kfc.knight.util.TimeUtils2
import com.pelverix.android.common.polling.OnPollingListener
import com.pelverix.android.common.polling.PollingHelper
import com.pelverix.android.common.ui.toast.ToastHelper
import com.pelverix.android.foundation.utils.SizeUtils
import com.pelverix.android.location.full.queued.Location
import com.pelverix.android.location.full.queued.LocationErrorEnum
import com.pelverix.android.location.full.queued.LocationListener
import com.pelverix.android.location.full.queued.LocationManager
import com.pelverix.android.map.route.kotlin.MapBean
import com.pelverix.android.map.route.kotlin.MapLoadingCallBack
import com.pelverix.android.map.route.kotlin.MapModeExtension
import com.pelverix.android.map.route.kotlin.MapNodeBean
import com.pelverix.android.map.route.kotlin.Padding
import com.pelverix.android.map.route.kotlin.PolylineConfig
import kotlinx.android.synthetic.main.activity_map_mode_layout.*

class MapModeActivity : KnightBaseActivity<BaseTitleActivityDelegate>(),
        OrderListChangeListener, LocationListener {
    // Builds each marker's view holder and node bean by index; its maxWidth is the first value of
    // every Padding passed to the map.
    private var mapModeHelper = MapModeHelper(this)
    private val mList = ArrayList<MapNodeBean>()
    // Holds the last list received, so poll ticks can redraw markers without fetching again.
    private var mOrderList: List<OrderCardModel> = ArrayList()
    private lateinit var mBean: MapBean
    // Holds the last node index handed out by packageData; -1 means none yet, so the first node
    // gets 0 and the label "1".
    var index = -1 // 坐标序列号
    // Created on the first late order and then reused for every later one.
    private var colorSpan: ForegroundColorSpan? = null
    override fun createActivityDelegate() =
            BaseTitleActivityDelegate(this, R.layout.activity_map_mode_layout).apply {
                setTransparentTitle(false)
                setShowTitleBar(false)
            }

    // Becomes false after the first list change, so each later change stops the running poll
    // before a new one starts.
    var isFirst = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Location updates are requested before super.onCreate; both callbacks below are empty.
        LocationManager.getInstance().addListener(this)
        LocationManager.getInstance().startLocate()
        super.onCreate(savedInstanceState)
        // The map view gets onCreate with the saved state before initMapView reads its map.
        mMapView.onCreate(savedInstanceState)
        initMapView()
        initView()
        registerListeners()
        // mBean is lateinit and onOrderListChange reads it, so it is set before the delayed
        // refresh is posted.
        mBean = MapBean(mList)
        mMapView.postDelayed({
            OrderListManager.getInstance().updateOrderList()
        }, 200)
    }

    private lateinit var mAmap: AMap
    private lateinit var mapExtension: MapModeExtension
    private fun initMapView() {
        mAmap = mMapView.map
        mAmap.uiSettings.isRotateGesturesEnabled = false
        mAmap.uiSettings.isZoomControlsEnabled = false
        // Loading and toast requests from the extension go to the delegate's dialog and to
        // ToastHelper; routes use a 5 dp line in color_6287E4.
        mapExtension = MapModeExtension(
                mMapView,
                R.drawable.icon_map_position_now,
                object : MapLoadingCallBack {
                    override fun showLoadingDialog() {
                        mDelegate.showLoadingDialog()
                    }

                    override fun dissmissLoadingDialog() {
                        mDelegate.dismissLoadingDialog()
                    }

                    override fun showToast(message: String) {
                        ToastHelper.getInstance().showToast(message)
                    }
                },
                PolylineConfig(
                    resources.getColor(R.color.color_6287E4),
                        SizeUtils.dp2px(5f).toFloat())
        )
    }

    private fun initView() {
        mExitText.setOnClickListener { finish() }
        mRefreshText.setOnClickListener { OrderListManager.getInstance().updateOrderList() }
        // Refits the view with the same padding refreshMap uses, without reloading orders.
        mZoomMapText.setOnClickListener {
            mapExtension.zoomToSpan(
                    Padding(
                            mapModeHelper.maxWidth,
                            SizeUtils.dp2px(60f),
                            SizeUtils.dp2px(80f),
                            SizeUtils.dp2px(90f)))
        }
    }

    // Runs on each poll tick and rebuilds nodes from mOrderList, so remaining-time labels stay
    // current between fetches.
    private fun updateMarkers() {
        packageData()
        mapExtension.updateMarker()
    }

    private fun registerListeners() {
        OrderListManager.getInstance().addListener(this)
    }

    override fun onOrderListChange(orderList: List<OrderCardModel>) {
        mOrderList = orderList
        // An empty list is the one case where this method dismisses the loading dialog.
        if (orderList.isEmpty()) mDelegate.dismissLoadingDialog()
        packageData()

        if (!isFirst) {
            PollingHelper.getInstance().stopPolling(MAP_MODE_POLLING)
        } else {
            isFirst = false
        }
        // The poll is keyed by MAP_MODE_POLLING, so both this method and onDestroy can stop it.
        PollingHelper.getInstance().startPolling(MAP_MODE_POLLING, "", object : OnPollingListener {
            override fun onPolling(type: Int, data: String?) {
                updateMarkers()
            }
        }, 0, 20000L)
        // Shows the manager's total order count, which can differ from the number of nodes drawn.
        mMapModeTitle.text = OrderListManager.getInstance().orderTotalCount.toString()
        mapExtension.refreshMap(
                mBean,
                Padding(
                        mapModeHelper.maxWidth,
                        SizeUtils.dp2px(60f),
                        SizeUtils.dp2px(80f),
                        SizeUtils.dp2px(90f)))
    }

    override fun onOrderListFail() {
        mDelegate.dismissLoadingDialog()
    }

    override fun onBusy() {
        mDelegate.dismissLoadingDialog()
    }

    // Indices rise by one for each node added, so nodes are numbered 0..n-1 in list order. A
    // top-level order whose status is in neither group adds no node.
    private fun packageData() {
        mList.clear()
        index = -1
        mOrderList.forEach {
            val status = it.orderStatus
            when (status) {
                OrderStatus.Undistributed.valueString(), OrderStatus.UnAcceptOrder.valueString(), OrderStatus
                        .Accepted.valueString(), OrderStatus.ArrivedInShop.valueString() -> {
                    index++
                    packageShangQuanShop(it, 1, index)
                }
                OrderStatus.Fetched.valueString(), OrderStatus.ArrivedUser.valueString() -> {
                    index++
                    packageNode(it, index)
                }
            }

            // Handles grouped orders, which have an empty status and a card list. The first
            // pre-pickup card adds one shop node for the whole group and ends the loop. Every
            // fetched or arrived card before it adds a customer node with that card's phone but
            // the group's location and time. For example, cards [Fetched, Accepted, Fetched] give
            // a customer node and then a shop node counting 3, and the last card is skipped.
            if (TextUtils.isEmpty(it.orderStatus) && it.cardList != null) {
                val cards = it.cardList ?: return@forEach
                if (cards.isEmpty()) return@forEach
                cardLoop@ for (card in cards) {
                    when (card.orderStatus) {
                        OrderStatus.Undistributed.valueString(), OrderStatus.UnAcceptOrder.valueString(),
                        OrderStatus.Accepted.valueString(), OrderStatus.ArrivedInShop.valueString() -> {
                            index++
                            packageShangQuanShop(it, cards.size, index)
                            break@cardLoop
                        }
                        OrderStatus.Fetched.valueString(), OrderStatus.ArrivedUser.valueString() -> {
                            index++
                            packageNode(it, index, card.userPhone)
                        }
                    }
                }
            }
        }
    }

    /**
     * 打包商圈商家
     */
    private fun packageShangQuanShop(orderCardModel: OrderCardModel, cardCount: Int, index: Int) {
        val holder = mapModeHelper.getMapNodeHolder(index)
        // A name longer than 9 characters keeps its first 8 plus "...". A 12-character name shows
        // 8 characters, and a name of exactly 9 is shown whole.
        val shopName = if (orderCardModel.shopName.length > 9) {
            orderCardModel.shopName.substring(0, 8) + "..."
        } else {
            orderCardModel.shopName
        }
        mapModeHelper
                .bindMarkerData(true, R.drawable.image_rider_portrait_hui, shopName, "共" + cardCount + "单", R
                    .drawable.icon_map_location_node_blue, (index + 1).toString(), holder, orderCardModel.iconNavigateLeft)
        val bean = mapModeHelper.getMapNodeBean(index, holder, orderCardModel.lat, orderCardModel.lng, false)
        mList.add(bean)
    }

    /**
     * 打包自己单子信息
     */
    private fun packageNode(
        orderCardModel: OrderCardModel,
        index: Int,
        userPhone: String = orderCardModel.userPhone
    ) {
        val holder = mapModeHelper.getMapNodeHolder(index)
        val builder = SpannableStringBuilder()
        // Remaining time is measured from the device's current seconds minus the server offset,
        // against the order's expectTime.
        val ss =
                TimeUtils2.formatRemainingTime(
                        System.currentTimeMillis() / 1000 - TimeUtils2
                                .getServerTimeOffset(),
                        orderCardModel.expectTime.toLong())
        // Text containing "迟到" is shown fully in color_E7091D; otherwise it is appended plain.
        if (ss.contains("迟到")) {
            builder.append(ss)
            if (colorSpan == null) {
                colorSpan = ForegroundColorSpan(
                        resources.getColor(R.color.color_E7091D))
            }
            builder.setSpan(colorSpan, 0, builder.length, Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            builder.append(ss)
        }
        val phoneTail = userPhone
        // Keeps the last four characters, so "12345678" becomes "尾号5678"; phones of four
        // characters or fewer are used whole.
        val tail = "尾号" + if (phoneTail.length > 4) {
            val start = userPhone.length - 4
            phoneTail.substring(start)
        } else {
            phoneTail
        }
        mapModeHelper
                .bindMarkerData(true, 0, tail, builder,
                        R
                    .drawable.icon_map_location_node_blue, (index + 1).toString(), holder, orderCardModel.iconNavigateLeft)
        val bean = mapModeHelper.getMapNodeBean(index, holder, orderCardModel.lat, orderCardModel.lng, false)
        mList.add(bean)
    }

    companion object {
        const val MAP_MODE_POLLING = 1001
        fun startActivity(context: Context) {
            val intent = Intent(context, MapModeActivity::class.java)
            context.startActivity(intent)
        }
    }


    // Location errors are ignored in this screen.
    override fun onLocateError(errorEnum: LocationErrorEnum?, message: String?, extra: Any?) {
    }


    // Received locations are ignored in this screen.
    override fun onReceivedLocation(location: Location?) {
    }

    override fun onResume() {
        super.onResume()
        // The map view needs each lifecycle call forwarded in order to pause and resume its
        // rendering.
        mMapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mMapView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mMapView.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the poll first keeps ticks from calling updateMarkers after the extension and
        // helper are released below.
        PollingHelper.getInstance().stopPolling(MAP_MODE_POLLING)
        LocationManager.getInstance().removeListener(this)
        mMapView.onDestroy()
        mapModeHelper.release()
        mapExtension.release()
        // Removing the order listener stops list changes from reaching this finished activity.
        OrderListManager.getInstance().removeListener(this)
    }
}
