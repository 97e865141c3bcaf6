/*
 * Base for route overlays on an AMap map. Subclasses set mAMap, startPoint and endPoint, then add
 * markers and lines through addStationMarker, addPolyLine and addStartAndEndMarker, which keep the
 * returned objects in lists. Those lists let removeFromMap take everything off the map,
 * setNodeIconVisibility toggle station markers and zoomToSpan fit the camera to the route.
 */
package com.evrario.kfc.knight.navigation.overlay

import android.graphics.Bitmap
import android.graphics.Color
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.evrario.kfc.knight.R
import com.pelverix.android.foundation.utils.SizeUtils

/**
 * 作用：路线规划中有关图标覆盖物的父类
 */
open class RouteOverlay {
    // 起点图标
    private var startMarker: Marker? = null
    // 起点位图
    private var startBit: Bitmap? = null
    // 终点图标
    private var endMarker: Marker? = null
    // 终点位图
    private var endBit: Bitmap? = null
    // 存储站点的集合
    private val stationMarkers: MutableList<Marker> = ArrayList()
    // 路线划线的集合
    private val allPolyLines: MutableList<Polyline> = ArrayList()
    // 高德地图api
    protected var mAMap: AMap? = null
    // 定义一个变量用来控制公交站点图标的隐藏和显示
    protected var nodeIconVisible = true
    // 起点
    protected var startPoint: LatLng? = null
    // 终点
    protected var endPoint: LatLng? = null

    /**
     * Creates a new descriptor on each read; endBitmapDescriptor is a var that subclasses may
     * replace, as RideRouteOverLay does in init.
     */
    protected val startBitmapDescriptor: BitmapDescriptor
        get() {
            return BitmapDescriptorFactory
                    .fromResource(R.drawable.icon_map_location_start_xxhdpi)
        }
    protected var endBitmapDescriptor: BitmapDescriptor = BitmapDescriptorFactory
        .fromResource(R.drawable.icon_map_location_shop_xxhdpi)
    /**
     * Line width passed to PolylineOptions.width; the default 15 holds until a subclass sets it.
     */
    var routeWidth = 15f


    /**
     * 去掉起点、终点和其他属性图标
     */
    fun removeFromMap() {
        if (startMarker != null) {
            startMarker?.remove()
        }
        if (endMarker != null) {
            endMarker?.remove()
        }
        for (marker in stationMarkers) {
            marker.remove()
        }
        for (line in allPolyLines) {
            line.remove()
        }
        destroyBit()
    }

    /**
     * Needs both startPoint and endPoint set, or the !! throws; the bounds cover those two points
     * and every point of every tracked polyline.
     */
    protected val latLngBounds: LatLngBounds
        get() {
            val b = LatLngBounds.builder()
            b.include(LatLng(startPoint!!.latitude, startPoint!!.longitude))
            b.include(LatLng(endPoint!!.latitude, endPoint!!.longitude))
            for (polyline in allPolyLines) {
                for (pointInList in polyline.points) {
                    b.include(pointInList)
                }
            }
            return b.build()
        }


    /**
     * 回收起点和终点位图
     */
    private fun destroyBit() {
        startBit?.run {
            recycle()
            startBit = null
        }

        endBit?.run {
            recycle()
            endBit = null
        }
    }

    /**
     * 添加起点和终点标注
     */
    protected fun addStartAndEndMarker() {
        // Requires mAMap and both points to be set; the end icon is whatever endBitmapDescriptor
        // holds at call time.
        startMarker = mAMap!!.addMarker(MarkerOptions()
                .position(startPoint).icon(startBitmapDescriptor)
                .title("起点"))
        endMarker = mAMap!!.addMarker(MarkerOptions()
                .position(endPoint).icon(endBitmapDescriptor)
                .title("终点"))
    }


    /**
     * 方法: 移动地图所见视角
     */
    fun zoomToSpan() {
        // A missing start point or map leaves the camera unchanged; a null endPoint makes
        // latLngBounds throw, which the catch absorbs.
        if (startPoint == null) {
            return
        }
        if (mAMap == null) {
            return
        }
        try {
            val bounds = latLngBounds
            // 对显示区域进行裁切
            val camera = CameraUpdateFactory.newLatLngBoundsRect(bounds,
                    SizeUtils.dp2px(20f),
                    SizeUtils.dp2px(20f),
                    SizeUtils.dp2px(70f),
                    SizeUtils.dp2px(180f))
            // The camera update leaves 20 dp left and right, 70 dp at the top and 180 dp at the
            // bottom around the route bounds.
            mAMap!!.animateCamera(camera)
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    protected val rideColor: Int
        get() = Color.parseColor("#6287E4")

    /**
     * 方法: 是否显示公交(交通)节点图标
     */
    fun setNodeIconVisibility(visibility: Boolean) {
        try {
            // The flag is stored first so markers added later start with the same visibility;
            // existing station markers are updated in place.
            nodeIconVisible = visibility
            if (stationMarkers.size > 0) {
                for (i in stationMarkers.indices) {
                    stationMarkers[i].isVisible = visibility
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    /**
     * 方法: 把站点标记添加至地图
     */
    protected fun addStationMarker(options: MarkerOptions?) {
        if (options == null) {
            return
        }
        // mAMap must be set before this call; a null marker is not tracked, so removeFromMap and
        // visibility changes skip it.
        val marker = mAMap!!.addMarker(options)
        if (marker != null) {
            stationMarkers.add(marker)
        }
    }


    /**
     * 方法: 把站点描述用polyline描述在地图上
     */
    protected fun addPolyLine(options: PolylineOptions?) {
        if (options == null) {
            return
        }
        // Only tracked polylines count toward latLngBounds.
        val polyline = mAMap!!.addPolyline(options)
        if (polyline != null) {
            allPolyLines.add(polyline)
        }
    }

}
