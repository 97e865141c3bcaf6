/*
 * Handles pull-to-refresh on the home screen. Each pull records an exposure tracking event, then
 * requests a fresh order list and fresh rider info. Load-more does nothing.
 */
package com.evrario.kfc.knight.home

import com.evrario.kfc.knight.managers.OrderListManager
import com.evrario.kfc.knight.managers.RiderManager
import com.evrario.kfc.knight.track.ExposureEventTrackingModel
import com.evrario.kfc.knight.track.Tracking
import com.pelverix.android.common.ui.widget.recyclerview.PullToRefreshLayout

class HomeActivityRefreshListener :PullToRefreshLayout.OnRefreshListener {
    override fun onRefresh(layout: PullToRefreshLayout?) {
        ExposureEventTrackingModel().apply {
            positionId = "home_tabview_up_refresh"
            id = "home_tabview_up_refresh"
            // The ids are assigned before onEvent, so the event is sent with them set.
            Tracking.onEvent(this)
        }
        OrderListManager.getInstance().updateOrderList()
        RiderManager.getInstance().requestRiderInfo()
    }

    override fun onLoadMore(layout: PullToRefreshLayout?) {

    }
}
