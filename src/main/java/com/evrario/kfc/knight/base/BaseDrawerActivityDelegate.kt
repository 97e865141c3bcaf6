/*
 * Builds a screen from activity_kfcknight_base with three parts. The subclass's layoutResId
 * content sits in a RelativeLayout, an optional title bar sits above it or floats over it, and a
 * side drawer is filled from boxView. onCreate reads the title flags once, so customTitleBar,
 * setSupportTitleLayout and setTitleBarSuspend only take effect if called before it. showDrawer
 * and hideDrawer open and close the drawer and report page START and STOP for "mine" through
 * Tracking. showDrawer also sends an exposure event and refreshes the drawer view when it is a
 * HomePageConfigurableDrawer.
 */
package com.evrario.kfc.knight.base

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.ImageView
import android.widget.RelativeLayout
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds
import com.evrario.kfc.knight.home.view.drawer.HomePageConfigurableDrawer
import com.evrario.kfc.knight.track.ExposureEventTrackingModel
import com.evrario.kfc.knight.track.Tracking
import com.evrario.kfc.knight.track.X23ActivityLifecycleTracking
import com.evrario.kfc.knight.views.BaseTitleView
import com.pelverix.android.common.wrapper.kotlin.utils.StatusBarHelper
import com.pelverix.android.log.LogUtils

abstract class BaseDrawerActivityDelegate(
        activity: Activity,
        type: Int
) : BaseActivityDelegate(activity, type) {

    /**
     * Inflated from layoutResId in onCreate and given the id base_content_layout.
     */
    lateinit var contentView: View
    /**
     * Either supplied by customTitleBar or created as a BaseTitleView in onCreate; when title
     * support is off it is never assigned, and getTitleView then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var titleLayout: View
    lateinit var mBaseMainLayout: DrawerLayout
    lateinit var mBaseParentLayout: RelativeLayout
    /**
     * Null until initDrawer copies boxView into it; showDrawer casts this cached view.
     */
    var mBoxView: View? = null
    lateinit var mBaseDrawerLayout: RelativeLayout
    private var isCustomTitleLayout: Boolean = false
    private var isSupportTitleLayout = true
    private var isTitleBarSuspend = false

    /**
     * Read once in initDrawer; later reads are not used by this class.
     */
    abstract val boxView: View

    override fun onCreate(bundle: Bundle?) {
        mActivity.setContentView(R.layout.activity_kfcknight_base)
        mBaseMainLayout = mActivity.findViewById(R.id.baseDrawerLayout)
        mBaseParentLayout = mActivity.findViewById(R.id.baseParentLayout)
        mBaseDrawerLayout = mActivity.findViewById(R.id.baseBoxLayout)
        // Inflated with no parent, so its size comes from the params supplied when it is added
        // below.
        contentView = View.inflate(mActivity, layoutResId, null)
        val contentLayout = RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        contentView.id = R.id.base_content_layout
        mBaseParentLayout.addView(contentView, contentLayout)

        if (isSupportTitleLayout) {
            // A custom title bar skips initTitleView, so it gets no automatic back-arrow handler
            // from this class.
            if (!isCustomTitleLayout) {
                titleLayout = BaseTitleView(mActivity)
                initTitleView()
            }
            titleLayout.id = R.id.base_content_title
            // 50 dp converted by dp2px, e.g. 150 px at density 3.0.
            val title = RelativeLayout.LayoutParams(MATCH_PARENT, dp2px(mActivity, 50.0f))
            // On API 19 and later the parent gets top padding equal to the status bar height; on
            // older versions the padding is cleared.
            if (Build.VERSION.SDK_INT >= 19) {
                mBaseParentLayout.setPadding(0, StatusBarHelper.getStatusbarHeight(mActivity), 0, 0)
            } else {
                mBaseParentLayout.setPadding(0, 0, 0, 0)
            }
            mBaseParentLayout.addView(titleLayout, title)
            // Normal mode places the content below the title; suspended mode leaves the content
            // filling the parent, with the title drawn over it on a transparent background.
            if (!isTitleBarSuspend) {
                contentLayout.addRule(RelativeLayout.BELOW, R.id.base_content_title)
                contentView.layoutParams = contentLayout
            } else {
                titleLayout.setBackgroundResource(android.R.color.transparent)
            }
        }

        initDrawer()
    }

    /**
     * 自定义标题栏
     */
    fun customTitleBar(titleBar: View) {
        isSupportTitleLayout = true
        isCustomTitleLayout = true
        this.titleLayout = titleBar
    }

    /**
     * Expects the default BaseTitleView to contain a view with id backArrow, which closes the
     * activity.
     */
    private fun initTitleView() {
        val backarrow = titleLayout.findViewById<ImageView>(ResourceIds.Id.backArrow)
        backarrow.setOnClickListener { mActivity.finish() }
    }

    private fun initDrawer() {
        //侧滑布局
        mBoxView = boxView
        val drawerparams = RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        mBaseDrawerLayout.addView(mBoxView, drawerparams)

        // The scrim colour covers the main content while the drawer is open.
        mBaseMainLayout.setScrimColor(
                mActivity.resources.getColor(R.color.translucent_60000000)
        )  //设置主界面阴影
    }

    /**
     * Tracking events are sent before the drawer opens, and they are sent even if it is already
     * open.
     */
    fun showDrawer() {
        val exposureEventTrackingModel = ExposureEventTrackingModel()
        exposureEventTrackingModel.positionId = "mine_all_main"
        exposureEventTrackingModel.id = "mine_all_main"
        exposureEventTrackingModel.setPageName("mine")
        exposureEventTrackingModel.setClassName("HomePageConfigurableDrawer")
        Tracking.onExposure(exposureEventTrackingModel)
        Tracking.onPageState(
                X23ActivityLifecycleTracking.PageLifecycle.START,
                "mine"
        )
        mBaseMainLayout.openDrawer(mBaseDrawerLayout)
        try {
            // Safe casts mean a box view of any other type skips both refreshes; any exception
            // from a refresh is caught and ignored.
            val homePageConfigurableDrawer = mBoxView as? HomePageConfigurableDrawer
            homePageConfigurableDrawer?.refreshLevel()
            val homePageConfigurableDrawer2 = mBoxView as? HomePageConfigurableDrawer
            homePageConfigurableDrawer2?.refreshOptions()
        } catch (e: Exception) {
        }



    }

    /**
     * Reports STOP whether or not the drawer was actually open.
     */
    fun hideDrawer() {
        mBaseMainLayout.closeDrawer(mBaseDrawerLayout)
        Tracking.onPageState(
                X23ActivityLifecycleTracking.PageLifecycle.STOP,
                "mine"
        )
    }

    fun isDrawerOpen(): Boolean {
        return mBaseMainLayout.isDrawerOpen(mBaseDrawerLayout)
    }


    override fun onStart() {

    }


    override fun onSaveInstanceState(bundle: Bundle?) {

    }


    /**
     * Adding 0.5 before truncating rounds to the nearest pixel, e.g. 50 dp at density 3.0 gives
     * 150.5, which becomes 150.
     */
    fun dp2px(context: Context, dpVal: Float): Int {
        return (dpVal * context.resources.displayMetrics.density + 0.5f).toInt()
    }


    /**
     * Overridden without calling super, so the StatService pause call and the isFront update from
     * BaseActivityDelegate do not run for drawer screens.
     */
    override fun onPause() {

    }

    /**
     * Also skips super, so StatService.onResume is not called and isFront stays false.
     */
    override fun onResume() {
        LogUtils.i("onResume")
    }

    override fun showLoadingDialog() {
        super.showLoadingDialog()
    }

    override fun dismissLoadingDialog() {
        super.dismissLoadingDialog()
    }

    /**
     * Only effective before onCreate; when false, no title is added and titleLayout stays
     * unassigned.
     */
    fun setSupportTitleLayout(supportTitleLayout: Boolean) {
        isSupportTitleLayout = supportTitleLayout
    }

    // 是否是悬空标题栏
    fun setTitleBarSuspend(titleBarSuspend: Boolean) {
        isTitleBarSuspend = titleBarSuspend
    }

    fun getTitleView(): View {
        return titleLayout
    }


    override fun onDestory() {

    }
}
