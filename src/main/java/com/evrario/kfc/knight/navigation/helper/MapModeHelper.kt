/*
 * Turns map markers into bitmaps. Each marker index gets a cached inflated view, which
 * bindMarkerData fills with store info, icons and a remote image. getMapNodeBean then snapshots
 * that view into a cached MapNodeBean with coordinates and an anchor. Calls for one index go
 * holder, then bind, then bean, because the bean is built from the view's current state. release
 * clears both index-keyed caches.
 */
package com.evrario.kfc.knight.navigation.helper

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.navigation.holder.MapNodeHolder
import com.pelverix.android.map.route.kotlin.Anchor
import com.pelverix.android.map.route.kotlin.MapNodeBean

class MapModeHelper(val context: Context) {
    /**
     * Widest measured marker view so far; getAnchor can only raise it.
     */
    var maxWidth = 0
    private val viewMaps = HashMap<Int, View>()
    private val beanMaps = HashMap<Int, MapNodeBean>()

    fun getMapNodeHolder(markerIndex: Int): MapNodeHolder {
        val view: View = if (viewMaps.containsKey(markerIndex) && viewMaps[markerIndex] != null) {
            viewMaps[markerIndex]!!
        } else {
            View.inflate(context, R.layout.map_icon_layout, null)
        }
        // A cached view keeps its tag holder and any earlier bound data, while the subview lookups
        // below are repeated on each call.
        val holder = view.tag as? MapNodeHolder ?: MapNodeHolder()
        holder.itemView = view
        holder.shopIcon = view.findViewById(R.id.mapShopIcon)
        holder.infoLayout = view.findViewById(R.id.mInfoLayout)
        holder.infoNameText = view.findViewById(R.id.infoNameText)
        holder.infoDescTextView = view.findViewById(R.id.infoDescText)
        holder.nodeLayout = view.findViewById(R.id.mNodeLayout)
        holder.nodeIcon = view.findViewById(R.id.mNodeIcon)
        holder.nodeNameText = view.findViewById(R.id.mNodeName)
        view.tag = holder
        viewMaps[markerIndex] = view
        return holder
    }

    fun bindMarkerData(
        isInfoWindowVisible: Boolean,
        nodeInfoIconRes: Int,
        storeName: CharSequence?,
        pickupWaitHeader: CharSequence?,
        nodeIconRes: Int,
        nodeName: String?,
        mapNodeHolder: MapNodeHolder,
        imageUrl: String?
    ) {
        mapNodeHolder.infoLayout.visibility = if (isInfoWindowVisible) View.VISIBLE else View.GONE
        if (nodeInfoIconRes == 0) {
            mapNodeHolder.shopIcon.visibility = View.GONE
        } else {
            mapNodeHolder.shopIcon.visibility = View.VISIBLE
            mapNodeHolder.shopIcon.setImageResource(nodeInfoIconRes)
        }
        // Null texts skip the assignment, so a reused view keeps its earlier text.
        storeName?.let { mapNodeHolder.infoNameText.text = it }
        pickupWaitHeader?.let { mapNodeHolder.infoDescTextView.text = it }
        nodeName?.let { mapNodeHolder.nodeNameText.text = it }
        mapNodeHolder.nodeIcon.setImageResource(nodeIconRes)
        mapNodeHolder.itemView.invalidate()
        // This runs after setImageResource, so Glide's placeholder and then the loaded image
        // replace shopIcon's drawable.
        Glide.with(context)
            .load(imageUrl)
            .apply(
                RequestOptions().placeholder(R.drawable.image_rider_portrait_hui))
            .into(mapNodeHolder.shopIcon)
    }

    /**
     * Measures the view with no size limits and lays it out at its natural size before caching it,
     * which also gives getAnchor its measured sizes.
     */
    private fun getViewBitmap(view: View): Bitmap {
        view.isDrawingCacheEnabled = true
        // 启用DrawingCache并创建位图
        view.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        // 这个测量执行。
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        // 这个反映在布局视图。
        view.buildDrawingCache()
        // 创建一个DrawingCache。
        return view.drawingCache
        // DrawingCache得到该视图的缓冲区。
    }

    private fun getAnchor(holder: MapNodeHolder): Anchor {
        val totalW = holder.itemView.measuredWidth
        val totalH = holder.itemView.measuredHeight
        val infoW = holder.infoLayout.measuredWidth
        val nodeW = holder.nodeLayout.measuredWidth
        val nodeH = holder.nodeLayout.measuredHeight
        maxWidth = maxWidth.coerceAtLeast(totalW)
        // x is the node layout's center over the total width; for example infoW 100, nodeW 40
        // (halved with integer division) and totalW 140 give 120 / 140 ≈ 0.857.
        return Anchor((infoW + nodeW / 2).toFloat() / totalW, (nodeH - 0.26530612f * nodeH) / totalH)
    }

    fun getMapNodeBean(markerIndex: Int, holder: MapNodeHolder, latitude: Double,
        longitude: Double, isVisible: Boolean): MapNodeBean {
        // An existing bean for the index is updated in place.
        val nodeBean: MapNodeBean = if (beanMaps.containsKey(markerIndex) && beanMaps[markerIndex] != null) {
            beanMaps[markerIndex]!!
        } else {
            // Arguments are evaluated left to right, so the bitmap step measures the view before
            // getAnchor reads its sizes; the assignments below keep the same order.
            MapNodeBean(latitude, longitude, getViewBitmap(holder.itemView),
                getAnchor(holder), isVisible)
        }
        nodeBean.lat = latitude
        nodeBean.lng = longitude
        nodeBean.nodeIcon = getViewBitmap(holder.itemView)
        nodeBean.anchor = getAnchor(holder)
        nodeBean.specialVisible = isVisible
        beanMaps[markerIndex] = nodeBean
        return nodeBean
    }

    /**
     * Later calls inflate fresh views and build fresh beans.
     */
    fun release() {
        viewMaps.clear()
        beanMaps.clear()
    }
}
