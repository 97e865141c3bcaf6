package com.pelverix.android.map.route.kotlin

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.pelverix.android.location.full.queued.LocationManager

/**
 * Shows the rider's position and a list of nodes on a map, joined in list order by one polyline
 * drawn with polylineConfig (its colour value and width in pixels).
 */
class MapModeExtension(
    mapView: MapView,
    private val currentIconRes: Int,
    private val callBack: MapLoadingCallBack,
    private val polylineConfig: PolylineConfig
) {
    private var aMap: AMap? = mapView.map
    private var bean: MapBean? = null
    private val nodeMarkers = ArrayList<Marker>()
    private var currentMarker: Marker? = null
    private var polyline: Polyline? = null

    /**
     * Redraws everything from bean and fits the camera to the rider and all nodes inside padding.
     */
    fun refreshMap(bean: MapBean, padding: Padding) {
        this.bean = bean
        callBack.showLoadingDialog()
        try {
            drawAll()
            if (bean.list.isEmpty() && currentPosition() == null) {
                callBack.showToast("暂无可显示的位置")
            } else {
                zoomToSpan(padding)
            }
        } finally {
            callBack.dissmissLoadingDialog()
        }
    }

    /**
     * Redraws the markers and the line from the nodes of the last refreshMap, leaving the camera
     * where it is.
     */
    fun updateMarker() {
        if (bean != null) {
            drawAll()
        }
    }

    /**
     * Fits the camera to the rider and all nodes; the paddings keep them clear of the page's
     * overlays.
     */
    fun zoomToSpan(padding: Padding) {
        val map = aMap ?: return
        val points = nodePoints() + listOfNotNull(currentPosition())
        if (points.isEmpty()) return
        if (points.size == 1) {
            map.animateCamera(CameraUpdateFactory.newLatLng(points[0]))
            return
        }
        val builder = LatLngBounds.builder()
        points.forEach { builder.include(it) }
        map.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(),
            padding.paddingLeft, padding.paddingRight, padding.paddingTop, padding.paddingBottom))
    }

    /**
     * Takes everything this extension drew off the map and lets go of the map.
     */
    fun release() {
        removeAll()
        bean = null
        aMap = null
    }

    private fun drawAll() {
        val map = aMap ?: return
        removeAll()
        val current = currentPosition()
        current?.let {
            currentMarker = map.addMarker(MarkerOptions().position(it)
                .icon(BitmapDescriptorFactory.fromResource(currentIconRes)).anchor(0.5f, 0.5f))
        }
        bean?.list?.forEach { node ->
            val marker = map.addMarker(MarkerOptions().position(LatLng(node.lat, node.lng))
                .icon(BitmapDescriptorFactory.fromBitmap(node.nodeIcon))
                .anchor(node.anchor.x, node.anchor.y)
                .zIndex(if (node.specialVisible) 1f else 0f))
            nodeMarkers.add(marker)
        }
        val linePoints = listOfNotNull(current) + nodePoints()
        if (linePoints.size > 1) {
            polyline = map.addPolyline(PolylineOptions().addAll(linePoints)
                .color(polylineConfig.colorResId).width(polylineConfig.lineWidth))
        }
    }

    private fun removeAll() {
        nodeMarkers.forEach { it.remove() }
        nodeMarkers.clear()
        currentMarker?.remove()
        currentMarker = null
        polyline?.remove()
        polyline = null
    }

    private fun nodePoints(): List<LatLng> = bean?.list?.map { LatLng(it.lat, it.lng) } ?: emptyList()

    private fun currentPosition(): LatLng? =
        LocationManager.getInstance().lastLocation?.let { LatLng(it.latitude, it.longitude) }
}
