/*
 * Shows a ride route on an AMap map from the device's current position to the destination in a
 * MapNavigationBean, along with the destination's address, contact and an icon chosen by the
 * bean's state. onCreate reads the bean and starts location updates before the base class runs,
 * then binds the map view, its listeners and the text and image fields. The start point comes from
 * the location manager's last location, checked 50 ms after setup, or from the first location
 * callback. Each route search runs asynchronously, and its answer clears the map and draws the
 * first path returned.
 */
package com.evrario.kfc.knight.navigation

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds.ViewIds
import com.evrario.kfc.knight.base.BaseTitleActivityDelegate
import com.evrario.kfc.knight.base.KnightBaseActivity
import com.evrario.kfc.knight.navigation.overlay.RideRouteOverLay
import com.evrario.kfc.knight.util.dpToPx
import com.evrario.kfc.knight.widget.MapSelectPopupWindow
import com.pelverix.android.common.ui.toast.ToastHelper
import com.pelverix.android.common.wrapper.kotlin.utils.StatusBarHelper
import com.pelverix.android.location.full.queued.Location
import com.pelverix.android.location.full.queued.LocationErrorEnum
import com.pelverix.android.location.full.queued.LocationListener
import com.pelverix.android.location.full.queued.LocationManager

/**
 * The activity is its own map-loaded, route-search and location listener, so every callback below
 * reads and writes the same point fields.
 */
class MapNavigationGaoDeActivity : KnightBaseActivity<BaseTitleActivityDelegate>(), AMap.OnMapLoadedListener, RouteSearch.OnRouteSearchListener, LocationListener {


    override fun createActivityDelegate(): BaseTitleActivityDelegate {
        return BaseTitleActivityDelegate(this, com.evrario.kfc.knight.R.layout.activity_map_navigation_gaode_layout).apply {
            setTransparentTitle(false)
            setShowTitleBar(false)
        }
    }

    /**
     * Taken from the MapView in initMap; being lateinit, any use before that throws.
     */
    private lateinit var mAMap: AMap

    /**
     * 路线搜索
     */
    private lateinit var mRouteSearch: RouteSearch
    /**
     * 地图页面菜单
     */
    private var mapPopupWindow: MapSelectPopupWindow? = null
    /**
     * 起点对象
     */
    private var mStartPoint: LatLonPoint? = null
    /**
     * 终点对象
     */
    private var mEndPoint: LatLonPoint? = null

    /**
     * Latest device position, created on the first location callback and then changed in place;
     * the locate button recentres on it and does nothing while it is null.
     */
    private var mCurrentPoint: LatLonPoint? = null

    /**
     * The popup and the route callback read this with !!, so both rely on initData having set it.
     */
    private var mBean: MapNavigationBean? = null

    /**
     * initData runs before super.onCreate so the bean and saved state are ready first; initView
     * runs after it so the delegate's layout can be found.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initData(savedInstanceState)
        super.onCreate(savedInstanceState)
        initView()
    }

    /**
     * Kept from onCreate so the MapView can be handed the saved state in initView.
     */
    private var stateBundle: Bundle? = null
    private fun initView() {
        // The MapView must receive onCreate with the saved state before initMap reads its map.
        findViewById<MapView>(ViewIds.mMapView).apply {
            onCreate(this@MapNavigationGaoDeActivity.stateBundle)
        }
        initMap()

        // Moves the back button below the status bar, with a top margin of the status bar height
        // plus 4.5 dp, and reassigns the params so the layout applies them.
        findViewById<ImageView>(ViewIds.mBackImage).run {
            (layoutParams as RelativeLayout.LayoutParams).apply {
                topMargin = StatusBarHelper.getStatusbarHeight(this@MapNavigationGaoDeActivity) + dpToPx(this@MapNavigationGaoDeActivity, 4.5f)
            }.also {
                layoutParams = it
            }
        }
        findViewById<ImageView>(ViewIds.mBackImage).setOnClickListener {
            finish()
        }
        // The map chooser popup is built on the first tap and reused after that, shown over the
        // window's decor view at offset 0,0.
        findViewById<LinearLayout>(ViewIds.mNativeMapLayout).setOnClickListener {
            if (mapPopupWindow == null) {
                mapPopupWindow = MapSelectPopupWindow()
                mapPopupWindow?.init(this@MapNavigationGaoDeActivity, mBean!!)
            }
            mapPopupWindow?.showAtLocation(this.window.decorView, Gravity.NO_GRAVITY, 0, 0)
        }

        // After 50 ms, a last known location becomes the start point and clears isFirst so the
        // first location callback won't search again; this check does not itself look at isFirst.
        mDelegate.getTitleView().postDelayed({
            val location = LocationManager.getInstance().getLastLocation()
            if (location != null) {
                isFirst = false
                mStartPoint = LatLonPoint(location.latitude, location.longitude)
                searchRideRouteResult(2)
            }
        }, 50)
        // The destination is set here, synchronously, before the posted 50 ms search can need it.
        mBean?.run {
            mEndPoint = LatLonPoint(latitude, longitude)
            findViewById<TextView>(ViewIds.mAddressText).text = address
            // With a non-empty phone the name-and-phone row replaces the single name line; with a
            // null or empty phone only the name line shows.
            if (null != phone && phone.isNotEmpty()) {
                findViewById<TextView>(ViewIds.mNameText).visibility = View.GONE
                findViewById<LinearLayout>(ViewIds.mNameLl).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.mUserNameTv).text = name
                // Shows only the characters at indices 7 to 10 of the phone number, four in all;
                // a number shorter than eleven characters is shown whole.
                findViewById<TextView>(ViewIds.mUserPhoneTv).text = if (phone.length >= 11) phone.subSequence(7, 11) else phone
            } else {
                findViewById<TextView>(ViewIds.mNameText).visibility = View.VISIBLE
                findViewById<LinearLayout>(ViewIds.mNameLl).visibility = View.GONE
                findViewById<TextView>(ViewIds.mNameText).text = name
            }

            // State 1 shows the phone card icon; state 2 loads iconUrl with a grey portrait
            // placeholder, or shows that portrait when there is no URL; any other state leaves
            // both images as laid out.
            when (state) {
                1 -> {
                    findViewById<ImageView>(ViewIds.mStateImg).setImageResource(com.evrario.kfc.knight.R.drawable.icon_card_location_xxhdpi)
                    findViewById<ImageView>(ViewIds.mRoleImg).setImageResource(com.evrario.kfc.knight.R.drawable.icon_card_phone_xxhdpi)
                }
                2 -> {
                    findViewById<ImageView>(ViewIds.mStateImg).setImageResource(com.evrario.kfc.knight.R.drawable.icon_card_location_xxhdpi)
                    if (null != iconUrl) {
                        Glide.with(this@MapNavigationGaoDeActivity).load(iconUrl).apply(RequestOptions().placeholder(R.drawable.image_rider_portrait_hui)).into(findViewById<ImageView>(ViewIds.mRoleImg))
                                ?: kotlin.run {
                                    findViewById<ImageView>(ViewIds.mRoleImg).setImageResource(R.drawable.image_rider_portrait_hui)
                                }
                    } else {
                        findViewById<ImageView>(ViewIds.mRoleImg).setImageResource(R.drawable.image_rider_portrait_hui)
                    }
                }
                else -> {}
            }
        }
    }

    private fun initMap() {
        mAMap = findViewById<MapView>(ViewIds.mMapView).map
        mAMap.uiSettings.isZoomControlsEnabled = false
        mAMap.uiSettings.isRotateGesturesEnabled = false
        registerListener()
        mRouteSearch = RouteSearch(this)
        mRouteSearch.setRouteSearchListener(this)
        mAMap.run {
            isMyLocationEnabled = true
            myLocationStyle = MyLocationStyle().apply {
                myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_position_now_xxhdpi)) //设置小蓝点的图标
                myLocationType(5)
                // The accuracy circle's fill and stroke are both fully transparent, so only the
                // custom icon is drawn.
                radiusFillColor(Color.argb(0, 0, 0, 0));//设置圆形的填充颜色
                strokeColor(Color.argb(0, 0, 0, 0));
            }
        }

        // Recentres the camera on the latest position without changing the zoom.
        findViewById<ImageView>(ViewIds.mLocationImg).setOnClickListener {
            mCurrentPoint?.let {
                val latLng = LatLng(it.latitude, it.longitude)
                mAMap.animateCamera(CameraUpdateFactory.newLatLng(latLng))
            }
        }

    }

    /**
     * The cast throws if the extra is missing or null, so the activity must be started with a
     * MapNavigationBean under "extra", as startNavigation does. Location updates start here and
     * the listener is removed in onDestroy.
     */
    private fun initData(savedInstanceState: Bundle?) {
        stateBundle = savedInstanceState
        mBean = intent.getSerializableExtra("extra") as MapNavigationBean
        LocationManager.getInstance().addListener(this)
        LocationManager.getInstance().startLocate()
    }

    private fun registerListener() {
        mAMap.setOnMapLoadedListener(this)
    }

    companion object {

        /**
         * Opens nothing when either coordinate is exactly 0.0 and shows a toast instead, so this
         * launcher never passes such a point to the activity.
         */
        fun startNavigation(context: Context, bean: MapNavigationBean) {
            if (bean.latitude == 0.0 || bean.longitude == 0.0) {
                ToastHelper.getInstance().showToast("地址无法解析，请自行配送")
                return
            }
            Intent(context, MapNavigationGaoDeActivity::class.java).apply {
                putExtra("extra", bean)
            }.also {
                context.startActivity(it)
            }
        }

    }

    /**
     * Searches only while isFirst is still set; searchRideRouteResult returns early if no start
     * point exists yet.
     */
    override fun onMapLoaded() {
        if (isFirst) {
            searchRideRouteResult(2)
        }
    }

    /**
     * True until a start point is taken from either the last location or a location callback.
     */
    private var isFirst = true
    /**
     * A null location is ignored. The current point object is reused and its coordinates
     * overwritten, so later locate taps use the newest position.
     */
    override fun onReceivedLocation(location: Location?) {
        location?.let {
            if (mCurrentPoint == null) {
                mCurrentPoint = LatLonPoint(it.latitude, it.longitude)
            } else {
                mCurrentPoint?.setLatitude(it.latitude)
                mCurrentPoint?.setLongitude(it.longitude)
            }

            if (isFirst) {
                isFirst = false
                mStartPoint = LatLonPoint(it.latitude, it.longitude)
                searchRideRouteResult(2)
            }
        }
    }

    override fun onLocateError(error: LocationErrorEnum?, message: String?, extra: Any?) {
    }

    /**
     * The loading dialog is dismissed and the map cleared for every answer, errors included, so a
     * failed search leaves an empty map. On success only the first path is drawn, with the end
     * marker picked by state: the customer icon for state 1, the shop icon otherwise.
     */
    override fun onRideRouteSearched(result: RideRouteResult?, errorCode: Int) {
        mDelegate.dismissLoadingDialog()
        mAMap.clear()
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            result?.run {
                if (paths != null && paths.isNotEmpty()) {
                    RideRouteOverLay(
                            this@MapNavigationGaoDeActivity, mAMap, paths[0],
                            this.startPos,
                            this.targetPos,
                            mBean!!.state.let {
                                if (it == 1) R.drawable.icon_map_location_customer_xxhdpi else R.drawable.icon_map_location_shop_xxhdpi
                            }
                    ).apply {
                        // Removing before adding keeps the overlay from being drawn twice;
                        // zoomToSpan then fits the camera to the route.
                        setNodeIconVisibility(false)//是否用提供的节点图标
                        removeFromMap()
                        addToMap()
                        zoomToSpan()
                    }
                }
            }
            // The toast shows only on success with a null result or null path list; an empty list
            // draws nothing and shows no toast.
            if (result == null || result.paths == null) {
                ToastHelper.getInstance().showToast("没有搜索到相关数据！")
            }
        }
    }

    /**
     * Does nothing unless both start and end points are set; otherwise it shows the loading
     * dialog, which onRideRouteSearched dismisses, and sends an asynchronous ride query with the
     * given route type.
     */
    private fun searchRideRouteResult(routeType: Int) {
        val startPosition = mStartPoint ?: return
        val targetPosition = mEndPoint ?: return
        mDelegate.showLoadingDialog()
        val rideRouteQuery = RouteSearch.RideRouteQuery(
                RouteSearch.FromAndTo(
                        startPosition,
                        targetPosition
                ), routeType
        )
        mRouteSearch.calculateRideRouteAsyn(rideRouteQuery)
    }

    /**
     * Only ride routes are requested here, so the other route callbacks are left empty.
     */
    override fun onDriveRouteSearched(result: DriveRouteResult?, errorCode: Int) {
    }

    override fun onBusRouteSearched(result: BusRouteResult?, errorCode: Int) {
    }

    override fun onWalkRouteSearched(result: WalkRouteResult?, errorCode: Int) {
    }

    /**
     * Each activity lifecycle step is forwarded to the MapView, as the map view requires.
     */
    override fun onResume() {
        super.onResume()
        findViewById<MapView>(ViewIds.mMapView).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(ViewIds.mMapView).onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(ViewIds.mMapView).onSaveInstanceState(outState)
    }

    /**
     * Removing the listener matches addListener in initData, so location callbacks stop reaching
     * this activity once it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(ViewIds.mMapView).onDestroy()
        LocationManager.getInstance().removeListener(this)
    }

}
