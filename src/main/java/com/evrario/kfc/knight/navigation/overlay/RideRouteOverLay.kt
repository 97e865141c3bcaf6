/*
 * Draws a riding route from an AMap RidePath through the RouteOverlay base. init fills in the
 * base's map, start and end points, end icon and line width. addToMap then builds one polyline
 * from the start point, each step's points and the end point. It places a station marker at each
 * step's first point and adds start and end markers. All map objects go through the base, so
 * removeFromMap and zoomToSpan can reach them.
 */
package com.evrario.kfc.knight.navigation.overlay

import android.content.Context
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.RidePath
import com.amap.api.services.route.RideStep
import com.evrario.kfc.knight.R
import com.pelverix.android.foundation.utils.SizeUtils

class RideRouteOverLay(val context: Context, amap: AMap, private val ridePath: RidePath, val start: LatLonPoint,
                       val end: LatLonPoint, overlayIconRes: Int) : RouteOverlay() {

    private lateinit var mPolylineOptions: PolylineOptions

    private var rideStationDescriptor: BitmapDescriptor? = null

    init {
        mAMap = amap
        endBitmapDescriptor = BitmapDescriptorFactory.fromResource(overlayIconRes)
        startPoint = convertToLatLng(start)
        endPoint = convertToLatLng(end)
        routeWidth = SizeUtils.dp2px(5f).toFloat()
    }

    /**
     * 添加骑行路线的节点和折线
     */
    fun addToMap() {
        initPolylineOptions()
        // Any failure, such as a step with an empty polyline, stops the loop; markers already
        // added stay on the map and the line is not shown.
        try {
            val ridePaths = ridePath.steps
            mPolylineOptions.add(startPoint)
            // With no steps, the line runs straight from start to end.
            for (ridePath in ridePaths) {
                // 骑行节点位置
                val latLonPoint = ridePath.polyline[0]  // getPolyline()方法是原生地图的api
                addRideStationMarkers(ridePath, convertToLatLng(latLonPoint))
                addRidePolyLines(ridePath)
            }
            mPolylineOptions.add(endPoint)
            addStartAndEndMarker()
            showPolyline()
        }catch (throwable: Throwable){
            throwable.printStackTrace()
        }
    }

    /**
     * 把骑行路段的点加入折线
     */
    private fun addRidePolyLines(ridePath: RideStep) {
        mPolylineOptions.addAll(convertArrList(ridePath.polyline))
    }

    /**
     *  添加标记骑行节点的Icon
     */
    private fun addRideStationMarkers(ridePath: RideStep, point: LatLng) {
        // Visibility is taken from nodeIconVisible when the marker is created; later changes go
        // through setNodeIconVisibility.
        addStationMarker(MarkerOptions().position(point)
                .snippet(ridePath.instruction).visible(nodeIconVisible)
                .anchor(0.5f, 0.5f).icon(rideStationDescriptor))
    }

    /**
     * 初始化骑行PolyLine
     */
    private fun initPolylineOptions() {
        // The station icon is created only once, but the polyline options are recreated so that
        // each addToMap starts with no points.
        if (rideStationDescriptor == null) {
            rideStationDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.amap_ride)
        }
        mPolylineOptions = PolylineOptions()
        mPolylineOptions.color(rideColor).width(routeWidth)
    }

    private fun showPolyline() {
        addPolyLine(mPolylineOptions)
    }

    fun convertToLatLng(latLonPoint: LatLonPoint): LatLng {
        return LatLng(latLonPoint.latitude, latLonPoint.longitude)
    }

    fun convertArrList(shapes: List<LatLonPoint>): ArrayList<LatLng> {
        val lineShapes = ArrayList<LatLng>()
        for (point in shapes) {
            val latLng = convertToLatLng(point)
            lineShapes.add(latLng)
        }
        return lineShapes
    }


}
