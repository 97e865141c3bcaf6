/*
 * A side drawer for the home screen that shows the rider's profile, work state and assigned shop
 * or area, plus menu rows that open other screens. The layout is inflated once at construction,
 * and refreshView then fills it from the RiderManager singleton's rider info and work state.
 * refreshView can be called again after that data changes, because it resets visibility, text and
 * click listeners each time. For a circle rider with shops, tapping the shop row opens a popup
 * shop list that dims the host window until it closes. refreshLevel fetches the rider rank over
 * the network and fills the level badge; many paths cast the context to Activity, so the drawer
 * must be built with one.
 */
package com.evrario.kfc.knight.home.view.drawer

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.auth.ActivityIdCard
import com.evrario.kfc.knight.auth.AuthInfoActivity
import com.evrario.kfc.knight.home.HomeContract
import com.evrario.kfc.knight.home.view.popwindow.HomePopwindowShopList
import com.evrario.kfc.knight.managers.RiderManager
import com.evrario.kfc.knight.managers.RiderWorkState
import com.evrario.kfc.knight.model.RiderRank
import com.evrario.kfc.knight.mycenter.agreement.AgreementActivity
import com.evrario.kfc.knight.mycenter.helpcenter.HelpCenterActivity
import com.evrario.kfc.knight.mycenter.learning.LearningCenterActivity
import com.evrario.kfc.knight.mycenter.message.MessageCenterActivity
import com.evrario.kfc.knight.mycenter.performance.MyPerformanceActivity
import com.evrario.kfc.knight.mycenter.scancode.ScanCodeActivity
import com.evrario.kfc.knight.mycenter.setting.SettingActivity
import com.evrario.kfc.knight.mycenter.todayorder.TodayOrderActivity
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.NetworkAPIs
import com.evrario.kfc.knight.net.task.GetRiderRankTask
import com.evrario.kfc.knight.register.MyInfoActivity
import com.evrario.kfc.knight.util.dpToPx
import com.evrario.kfc.knight.util.TimeUtils2
import com.evrario.kfc.knight.web.WebBridgeActivity
import com.pelverix.android.common.http.rx.TasksRepository
import com.pelverix.android.common.wrapper.kotlin.utils.StatusBarHelper
import com.pelverix.android.foundation.utils.SizeUtils
import com.pelverix.android.foundation.utils.TimeUtils
import com.pelverix.android.location.full.queued.LocationManager
import com.pelverix.android.pass.restfull.core.SfPass

//抽屉
class HomePageDrawer : LinearLayout {
    lateinit var mBtnClose: ImageView
    lateinit var mIvRiderImg: ImageView
    lateinit var mTvRiderName: TextView
    lateinit var mTvRiderState: TextView
    lateinit var mTvRestTime: TextView
    lateinit var mLtShopName: LinearLayout
    lateinit var mIvRiderType: ImageView
    lateinit var mTvShopName: TextView
    lateinit var mVArrowDown: View
    lateinit var mViewMessage: HomePageDrawerOptionView
    lateinit var mViewScan: HomePageDrawerOptionView
    lateinit var mViewMyPerformance: HomePageDrawerOptionView
    lateinit var mViewTodayOrder: HomePageDrawerOptionView
    lateinit var mViewHelpCenter: HomePageDrawerOptionView
    lateinit var mViewSetting: HomePageDrawerOptionView
    lateinit var mViewInfo: LinearLayout
    lateinit var mPresenter: HomeContract.PresenterContract
    lateinit var mShopListWindow: PopupWindow
    lateinit var mViewAgreement: HomePageDrawerOptionView
    lateinit var mViewAuth: HomePageDrawerOptionView
    lateinit var learningCenterView: HomePageDrawerOptionView
    lateinit var viewMyLevel: HomePageDrawerOptionView

    /**
     * The level badge group: refreshLevel fills the icon and text, and refreshView shows or hides
     * the container.
     */
    lateinit var ivLevel : ImageView
    lateinit var tvLevel : TextView
    lateinit var clLevel : ConstraintLayout

    constructor(context: Context) : this(context, null)

    /**
     * Layout inflation calls this two-argument constructor, and both constructors reach init, so
     * the views are bound and filled as soon as the drawer exists.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    /**
     * initView must run before refreshView, because refreshView reads lateinit views that are only
     * assigned in initView.
     */
    private fun init() {
        initView()
        refreshView()
    }

    private fun initView() {
        // Inflating with this as root attaches the layout's children here, so the findViewById
        // calls below search them.
        View.inflate(context, R.layout.layout_home_page_drawer, this)
        mBtnClose = findViewById(R.id.btnClose)
        mIvRiderImg = findViewById(R.id.ivRiderImg)
        mTvRiderName = findViewById(R.id.tvRiderName)
        mTvRiderState = findViewById(R.id.tvRiderState)
        mTvRestTime = findViewById(R.id.tvRestTime)
        mLtShopName = findViewById(R.id.ltShopName)
        mIvRiderType = findViewById(R.id.ivRiderType)
        mTvShopName = findViewById(R.id.tvShopName)
        mVArrowDown = findViewById(R.id.viewArrowDown)
        mViewMessage = findViewById(R.id.viewMessage)
        mViewScan = findViewById(R.id.viewScan)
        mViewMyPerformance = findViewById(R.id.viewMyPerformance)
        mViewTodayOrder = findViewById(R.id.viewTodayOrder)
        mViewHelpCenter = findViewById(R.id.viewHelpCenter)
        mViewSetting = findViewById(R.id.viewSetting)
        viewMyLevel = findViewById(R.id.viewMyLevel)
        ivLevel = findViewById(R.id.ivLevel)
        tvLevel = findViewById(R.id.tvLevel)
        clLevel = findViewById(R.id.clLevel)
        learningCenterView = findViewById(R.id.learningCenterView)
        mViewAuth = findViewById(R.id.viewAuth)
        mViewAgreement = findViewById(R.id.viewAgreement)
        mViewInfo = findViewById(R.id.viewMyInfo)
        // The close button is pushed down by the status bar height so it clears the status bar;
        // the margin is added, not set, so this must run only once, as it does from init.
        val layoutParams = mBtnClose.layoutParams as LayoutParams
        layoutParams.topMargin = layoutParams.topMargin + StatusBarHelper.getStatusbarHeight(context)
        mBtnClose.setLayoutParams(layoutParams)
    }

    /**
     * Rebuilds every binding from current RiderManager state; setOnClickListener keeps one
     * listener per view, so repeat calls replace the listeners instead of stacking them.
     */
    fun refreshView(){

        //等级相关 start
        if (RiderManager.getInstance().riderInfo?.rider_work_type != 300
                && RiderManager.getInstance().riderInfo?.rider_work_type != null){
            // The level area shows only when the work type is known and not 300; the rider name is
            // set only in this branch, so other riders keep the layout's default name text.
            clLevel.setVisibility(View.VISIBLE)
            mTvRiderName.text = RiderManager.getInstance().riderInfo?.rider_name ?: ""
        }
        else {
            clLevel.visibility = View.GONE
        }
        //end

        Glide.with(context as Activity)
                .load(R.drawable.image_user_default_xxhdpi)
                .apply(RequestOptions().circleCrop())
                .into(mIvRiderImg)

        val resources = resources
        // The when covers the three RiderWorkState values with no else, so a new enum value will
        // not compile until it is handled here.
        mTvRiderState.text = when (RiderManager.getInstance().riderWorkState) {
            RiderWorkState.WORKING -> resources.getString(R.string.rider_working)
            RiderWorkState.LITTER_REST -> resources.getString(R.string.rider_littering)
            RiderWorkState.OFFLINE -> resources.getString(R.string.rider_offline)
        }
        mTvRiderState.setTextColor(when (RiderManager.getInstance().riderWorkState) {
            RiderWorkState.WORKING -> resources.getColor(R.color.red_d62f35)
            else -> {
                resources.getColor(R.color.gray_666666)
            }
        })
        // Rest time is shown only when the rider is not offline and rest_time parses as a Long of
        // seconds; for example "0" shows an empty label, while null or "abc" leaves it hidden.
        if (RiderManager.getInstance().riderWorkState != RiderWorkState.OFFLINE) {
            mTvRestTime.visibility = View.GONE
            RiderManager.getInstance().riderInfo?.rest_time?.toLongOrNull()?.let {
                mTvRestTime.visibility = View.VISIBLE
                if (it == 0L) {
                    mTvRestTime.text = ""
                } else {
                    // Seconds become milliseconds before formatting, so rest_time "3600" is passed
                    // as 3600000; the suffix marks the off-duty time.
                    mTvRestTime.text = "(" + TimeUtils2.formatHourMinute(it * 1000) + "下班)"
                }
            }
        } else {

            mTvRestTime.visibility = View.GONE
        }
        // For a station rider the shop name is the first phone_list entry; an empty list shows the
        // no-schedule placeholder with the type icon still hidden.
        if (RiderManager.getInstance().isZhudianRider()) {
            mIvRiderType.visibility = View.GONE
            mIvRiderType.setImageResource(R.drawable.icon_user_station_xxhdpi)
            mTvShopName.visibility = View.VISIBLE
            mTvShopName.text = "暂无排班"
            mTvShopName.text = RiderManager.getInstance().riderInfo?.phone_list?.let {
                if (it.isEmpty())
                    return@let "暂无排班"
                mIvRiderType.visibility = View.VISIBLE
                return@let it[0].shop_name
            }
            mVArrowDown.visibility = View.GONE
            // An empty listener replaces any popup listener left by an earlier refresh, so tapping
            // the row does nothing.
            mLtShopName.setOnClickListener {}
        } else if (RiderManager.getInstance().isShangQuanRider()) {
            // A circle rider shows aoi_name, and the popup shop list is offered only when
            // phone_list has entries.
            mIvRiderType.visibility = View.GONE
            mIvRiderType.setImageResource(R.drawable.icon_user_circle_xxhdpi)
            mTvShopName.visibility = View.VISIBLE
            mTvShopName.text = "暂无排班"
            mTvShopName.text = RiderManager.getInstance().riderInfo?.aoi_name?.let {
                if (it.isEmpty())
                    return@let "暂无排班"
                mIvRiderType.visibility = View.VISIBLE
                return@let it
            }
            // && evaluates the !! only after phone_list was found non-null.
            if (RiderManager.getInstance().riderInfo?.phone_list != null && !(RiderManager.getInstance().riderInfo?.phone_list?.isEmpty()!!)) {
                mVArrowDown.visibility = View.VISIBLE
                mLtShopName.setOnClickListener {
                    showPopWindow()
                }
            } else {
                mVArrowDown.visibility = View.GONE
                mLtShopName.setOnClickListener {}
            }
        } else {
            // Riders of any other type get no shop row content, arrow or tap action.
            mTvShopName.text = "暂无排班"
            mIvRiderType.visibility = View.GONE
            mTvShopName.visibility = View.GONE
            mVArrowDown.visibility = View.GONE
            mLtShopName.setOnClickListener {}
        }
        // Each of these listeners casts context to Activity, so a tap throws ClassCastException if
        // the drawer was built with a non-Activity context.
        mViewScan.setOnClickListener {
            ScanCodeActivity.startActivity(getContext() as Activity)
        }
        mViewMessage.setOnClickListener {
            MessageCenterActivity.startActivity(context as Activity)
        }
        mViewMyPerformance.setOnClickListener {
            MyPerformanceActivity.startActivity(context as Activity)
        }
        mViewTodayOrder.setOnClickListener {
            TodayOrderActivity.startActivity(context as Activity)
        }
        mViewHelpCenter.setOnClickListener {
            HelpCenterActivity.startActivity(context as Activity)
        }

        mViewSetting.setOnClickListener {
            SettingActivity.startActivity(context as Activity)
        }

        // Uses the same work-type test as the level area above, so the row and the badge appear
        // together.
        viewMyLevel.visibility = if (RiderManager.getInstance().riderInfo?.rider_work_type != 300
                && RiderManager.getInstance().riderInfo?.rider_work_type != null){
            View.VISIBLE
        } else {
            View.GONE
        }
        // Opens the rank web page with JSON page data: the session tokens, the status bar height
        // in dp (72 px at density 3 gives 24), plus location and time from getLocationParams.
        viewMyLevel.setOnClickListener {
            val params = hashMapOf<String, Any>()
            params["KFCUST"] = SfPass.getUSS()
            params["KFCST"] = SfPass.getSToken()
            params["statusBarHeight"] = SizeUtils.px2dp(StatusBarHelper.getStatusbarHeight(context))

            getLocationParams(params)

            val paramsString = Gson().toJson(params)
            context?.let {
                WebBridgeActivity.start(it,
                        NetworkAPIs.BASE_HTTP_URL + "/static/rider-rank-h5/index.html",
                        pageDataJson = paramsString)
            }
        }

        mViewAgreement.setOnClickListener {
            AgreementActivity.startActivity(context as Activity)
        }
        // needAuth true opens ID card capture; false or null opens the existing auth info.
        mViewAuth.setOnClickListener {
            if ((RiderManager.getInstance().riderInfo?.needAuth == true)) {
                ActivityIdCard.startActivity(context as Activity)
            } else {
                AuthInfoActivity.startActivity(context as Activity)
            }

        }
        mViewInfo.setOnClickListener {
            MyInfoActivity.startActivity(context as Activity)
        }

        learningCenterView.setOnClickListener {
            LearningCenterActivity.start(context)
        }

    }

    /**
     * Adds location fields as strings to params; with no last fix it writes four "0" values and
     * returns early, so "lt" is absent in that case.
     */
    private fun getLocationParams(params: HashMap<String, Any>) {
        val location = LocationManager.getInstance().lastLocation ?: run {
            params["lat"] = "0"
            params["lng"] = "0"
            params["speed"] = "0"
            params["horaccuracy"] = "0"
            return
        }
        var lat = location.latitude
        var lng = location.longitude
        // Coordinates are skipped when either equals Double.MIN_VALUE, the smallest positive
        // double, leaving lat and lng unset.
        if (lat != Double.MIN_VALUE && lng != Double.MIN_VALUE) {
            params["lat"] = "$lat"
            params["lng"] = "$lng"
        }
        val horaccuracy = location.radius
        var speed = location.speed
        val timeStr = location.timeStr
        // 3.6 is the km/h to m/s ratio, so a speed of 36 is sent as "10.0".
        speed /= 3.6f
        Log.e("KnightRxHttpTask", "radius --> $horaccuracy")
        Log.e("KnightRxHttpTask", "speed --> $speed")
        params["horaccuracy"] = "$horaccuracy"
        params["speed"] = "$speed"
        // "lt" is in epoch seconds minus the server offset; an empty timeStr or any parsing
        // exception falls back to the current time, e.g. 1700000000123 ms with offset 5 gives
        // "1699999995".
        try {
            if (!TextUtils.isEmpty(timeStr)) {
                params["lt"] = "${TimeUtils.string2Millis(timeStr) / 1000 - TimeUtils2.getServerTimeOffset()}"
            } else {
                params["lt"] = "${System.currentTimeMillis() / 1000 - TimeUtils2.getServerTimeOffset()}"
            }
        } catch (e: Exception) {
            params["lt"] = "${System.currentTimeMillis() / 1000 - TimeUtils2.getServerTimeOffset()}"
        }
    }

    fun setPresenter(presenter: HomeContract.PresenterContract) {
        mPresenter = presenter
    }

    /**
     * The list is checked again because rider info may change between refresh and tap; each tap
     * builds a new window and overwrites mShopListWindow.
     */
    private fun showPopWindow() {
        if (RiderManager.getInstance().riderInfo?.phone_list != null && !(RiderManager.getInstance().riderInfo?.phone_list?.isEmpty())!!){
            val content: HomePopwindowShopList = HomePopwindowShopList(context)
            mShopListWindow = PopupWindow(content, WRAP_CONTENT, WRAP_CONTENT, true)
            mShopListWindow.setContentView(content)
            mShopListWindow.isFocusable = true
            mShopListWindow.isOutsideTouchable = true
            // A background drawable is set so touches outside the popup dismiss it.
            mShopListWindow.setBackgroundDrawable(ColorDrawable(0))
            val width = mTvShopName.width
            // The x offset centres a popup 175 dp wide under the shop name: at density 2, 350 px
            // minus a 150 px name gives -100; y sits 5 dp below.
            mShopListWindow.showAsDropDown(mTvShopName, -(dpToPx(context, 175f) - width) / 2, dpToPx(context, 5f))
            //设置背景色
            backGroundAlpha(context, 0.8f)

            // The dim added when the popup opened is undone only here, on dismiss.
            mShopListWindow.setOnDismissListener {
                //关闭时设置背景色
                backGroundAlpha(context, 1f)
            }
        }
    }

    /**
     * Sets the alpha of the whole activity window: 0.8 dims it behind the popup and 1 restores it;
     * FLAG_DIM_BEHIND is added on each call and never cleared here.
     */
    protected fun backGroundAlpha(context: Context, bgAlpha: Float) {
        val activity = context as Activity
        val lp = activity.window.attributes
        lp.alpha = bgAlpha
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        activity.window.attributes = lp
    }

    /**
     * Runs apart from refreshView and updates the badge asynchronously; the task is removed from
     * the repository in onFinish and in onfailure.
     */
    fun refreshLevel() {
        val riderRankTask = GetRiderRankTask()
        TasksRepository.getInstance().buildTask(riderRankTask).activateTask(object : KnightOnSubscriberListener<RiderRank?>() {
            override fun onFinish() {
                TasksRepository.getInstance().deleteTask(riderRankTask)
            }

            override fun onsuccess(model: MotherModel<RiderRank?>?) {
                if (model != null) {
                    model.data?.let { riderRank ->
                        Glide.with(context as Activity)
                                .load(riderRank.rank?.src)
                                .into(ivLevel)

                        // A missing textColor defaults to white; Color.parseColor throws
                        // IllegalArgumentException for a string it cannot parse.
                        tvLevel.setTextColor(Color.parseColor(riderRank.rank?.textColor ?: "#ffffff"))
                        tvLevel.text = riderRank.name
                    }
                }
            }

            override fun onfailure(e: Throwable?) {
                TasksRepository.getInstance().deleteTask(riderRankTask)
            }

            // Nothing is shown while the request is loading.
            override fun onStart() {

            }
        })
    }
}
