/*
 * Runs the home screen on top of the base drawer delegate. It swaps custom views into the title
 * bar's left and right containers and wires their icons. Most icon taps send an
 * ExposureEventTrackingModel event before acting: opening the drawer, showing the phone list, or
 * starting map mode. The customer service icon opens an H5 chat page with no event.
 * upDataRiderStatus later pushes the rider status into the left title view and the drawer.
 */
package com.evrario.kfc.knight.home

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds.ViewIds.btnStartSend
import com.evrario.kfc.knight.ResourceIds.ViewIds.leftWrapper
import com.evrario.kfc.knight.base.BaseDrawerActivityDelegate
import com.evrario.kfc.knight.env.Env
import com.evrario.kfc.knight.global.GlobalRouter
import com.evrario.kfc.knight.home.view.drawer.HomePageConfigurableDrawer
import com.evrario.kfc.knight.home.view.mainpage.HomeTitleLeftView
import com.evrario.kfc.knight.home.view.mainpage.HomeTitleRightView
import com.evrario.kfc.knight.navigation.MapModeActivity
import com.evrario.kfc.knight.track.ExposureEventTrackingModel
import com.evrario.kfc.knight.track.Tracking
import com.pelverix.cordova.plugin.routes.Schema
import java.util.Locale

class ActivityDelegateHome(activity: Activity) : BaseDrawerActivityDelegate(activity, R.layout.activity_home) {

    /**
     * Each read builds a new drawer. The casts of mBoxView below rely on the drawer in use being
     * this type.
     */
    override val boxView: View get() {
        return HomePageConfigurableDrawer(mActivity)
    }

    private lateinit var mTitleLeftView: HomeTitleLeftView
    private lateinit var mTitleRightView: HomeTitleRightView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitleView()
    }

    private fun initTitleView() {
        mTitleLeftView = HomeTitleLeftView(mActivity)
        // The container is emptied first so the custom view is its only child.
        titleLayout.findViewById<RelativeLayout>(leftWrapper).removeAllViews()
        titleLayout.findViewById<RelativeLayout>(leftWrapper).addView(mTitleLeftView, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        })
        // The rider icon records its event, with the same positionId and id, before opening the
        // drawer.
        mTitleLeftView.iconRider.setOnClickListener {
            ExposureEventTrackingModel().apply {
                positionId = "home_tool_p_info"
                id = "home_tool_p_info"
            }.let { Tracking.onEvent(it) }
            showDrawer()
        }
        mTitleRightView = HomeTitleRightView(mActivity)
        titleLayout.findViewById<RelativeLayout>(btnStartSend).removeAllViews()
        titleLayout.findViewById<RelativeLayout>(btnStartSend).addView(mTitleRightView, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        })

        mTitleRightView.iconCustomerService.setOnClickListener {
             // This value is never used, and the route below is the same in every mode.
             val isTestArea = !Env.isReleaseMode() && "prd".toLowerCase(Locale.CHINA) == "pre"
            // The page address is prefixed with the Schema.H5 name and "://" so GlobalRouter
            // treats it as an H5 route.
            GlobalRouter.route(mActivity, Schema.H5.name + "://https://chat.example/sdk/r/partner/rider.html?sourceId=1563&fromtitle=D3-APP&frompage=https://www.portal.example&robotShuntSwitch=1&phone=&showNav=true")

        }

        // This handler casts mActivity to HomeActivity, so it only works when this delegate is
        // hosted by HomeActivity.
        mTitleRightView.iconCall.setOnClickListener {
            ExposureEventTrackingModel().apply {
                positionId = "home_tool_tel"
                id = "home_tool_tel"
            }.let { Tracking.onEvent(it) }
            (mActivity as HomeActivity).showPhoneListDialog()
        }

        mTitleRightView.iconNavigate.setOnClickListener {
            ExposureEventTrackingModel().apply {
                positionId = "home_tool_map"
                id = "home_tool_map"
            }.let { Tracking.onEvent(it) }
            MapModeActivity.startActivity(mActivity)
        }

        (mBoxView as HomePageConfigurableDrawer).mBtnClose.setOnClickListener {
            hideDrawer()
        }
    }

    /**
     * Callable only after onCreate has run initTitleView; before that mTitleLeftView is
     * uninitialized and the call throws.
     */
    fun upDataRiderStatus(status: String) {
        // The status string is shown as given, and the drawer then refreshes its own content.
        mTitleLeftView.tvRiderWorkStatus.text = status
        (mBoxView as HomePageConfigurableDrawer).refreshView()
    }

}
