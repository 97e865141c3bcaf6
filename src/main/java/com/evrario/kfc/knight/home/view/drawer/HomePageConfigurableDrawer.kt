/*
 * Builds the home screen's side drawer, which shows the rider's avatar, work state, clock-off
 * time, shop or area line, rank block and a grid of configurable option tiles. Construction loads
 * the shared remote config subscriber first, then inflates and binds the views, then calls
 * refreshView. refreshView rebuilds the option grid on a worker thread and posts the result back
 * to the UI thread. It then reads RiderManager to fill in the header. The shop line can open a
 * popup that dims the host Activity's window, and refreshLevel separately fetches the rider's rank
 * to fill the level icon and text.
 */
package com.evrario.kfc.knight.home.view.drawer

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds
import com.evrario.kfc.knight.global.GlobalRouter
import com.evrario.kfc.knight.home.HomeContract
import com.evrario.kfc.knight.home.view.popwindow.HomePopwindowShopList
import com.evrario.kfc.knight.managers.RiderManager
import com.evrario.kfc.knight.managers.RiderWorkState
import com.evrario.kfc.knight.model.RiderRank
import com.evrario.kfc.knight.model.RiderWorkType
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.task.GetRiderRankTask
import com.evrario.kfc.knight.track.ExposureEventTrackingModel
import com.evrario.kfc.knight.track.Tracking
import com.evrario.kfc.knight.track.X23ActivityLifecycleTracking
import com.evrario.kfc.knight.util.dpToPx
import com.evrario.kfc.knight.util.TimeUtils2
import com.pelverix.android.common.http.rx.TasksRepository
import com.pelverix.android.common.wrapper.kotlin.utils.StatusBarHelper
import com.pelverix.android.conf.subscription.BlockedConfigSubscriber
import com.pelverix.android.foundation.Resources
import com.pelverix.android.foundation.utils.SizeUtils
import com.pelverix.android.log.LogUtils

import java.util.ArrayList
import java.util.Locale

/**
 * Every path that touches the UI casts context to Activity, so this view must be inflated with an
 * Activity context.
 */
class HomePageConfigurableDrawer : LinearLayout {

    /**
     * 个人中心相关点击 view
     */
    lateinit var mBtnClose: ImageView
    /**
     * Always shows the bundled default avatar, circle-cropped by Glide in refreshView.
     */
    lateinit var mIvRiderImg: ImageView
    lateinit var mTvRiderName: TextView
    lateinit var mTvRiderState: TextView
    lateinit var mTvRestTime: TextView //下班时间
    lateinit var mLtShopName: LinearLayout //点击查看电话布局
    lateinit var mIvRiderType: ImageView //商圈骑士icon
    lateinit var mTvShopName: TextView //门店名称
    lateinit var mVArrowDown: View//箭头向下
    lateinit var clLevel: ConstraintLayout//等级布局
    lateinit var ivLevel: ImageView //等级图标
    lateinit var tvLevel: TextView //等级文字

    /**
     * Assigned only in showPopWindow, and a fresh PopupWindow is built on each call, so reading it
     * before the first popup throws UninitializedPropertyAccessException.
     */
    lateinit var mShopListWindow: PopupWindow //门店列表弹窗

    lateinit var mPresenter: HomeContract.PresenterContract

    companion object {
        private const val TAG = "HomePageDrawer"

        /**
         * These live in the companion object, so one subscriber is shared by every drawer in the
         * process and is built with the context of the first drawer created.
         */
        private var subscriberInited = false
        private lateinit var mOptionsSubscriber: PersonalOptionsConfSubscriber

        /**
         * Joined onto a host in getPersonalOptionsConfSubscriptionUrl to form the config file's
         * URL.
         */
        private val PERSONAL_OPTIONS_CONF_SUBSCRIBE_PATH = "/ruleConfig/jsonFile/d3MySettings/index.json"

        /**
         * Creates the subscriber only once, but calls invalidate on every drawer construction so
         * each new drawer triggers a reload of the config.
         */
        private fun loadConfSubscriber(context: Context) {
            if (!subscriberInited) {
                mOptionsSubscriber = PersonalOptionsConfSubscriber(context, "/personal_options", getPersonalOptionsConfSubscriptionUrl(), 60000, BlockedConfigSubscriber.Method.GET, null, null)
                subscriberInited = true
            }
            mOptionsSubscriber.invalidate()
        }

        /**
         * The environment string is lower-cased with a fixed locale before matching, and "prod",
         * "prd" and "pre" all map to the resource host followed by the subscription path.
         */
        private fun getPersonalOptionsConfSubscriptionUrl(): String {
            val env = "prd".toLowerCase(Locale.CHINA)
            return when (env) {
                "prod", "prd", "pre" -> "https://res.brand.example$PERSONAL_OPTIONS_CONF_SUBSCRIBE_PATH"
                else -> if ("com.evrario.kfc.knight".contains("brand_a")) {
                    val baseUrl: String? = null
                    "$baseUrl$PERSONAL_OPTIONS_CONF_SUBSCRIBE_PATH"
                } else if ("com.evrario.kfc.knight".contains("brand_b")) {
                    val baseUrl: String? = null
                    "$baseUrl$PERSONAL_OPTIONS_CONF_SUBSCRIBE_PATH"
                } else {
                    val baseUrl: String? = null
                    "$baseUrl$PERSONAL_OPTIONS_CONF_SUBSCRIBE_PATH"
                }
            }
        }
    }

    constructor(context: Context) : this(context, null)

    /**
     * Both constructors end here, so init runs exactly once per instance whichever one is used.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    /**
     * The order matters because refreshView reads mOptionsSubscriber and the lateinit views, so
     * the subscriber must exist and initView must have bound every view first.
     */
    private fun init() {
        loadConfSubscriber(context)
        initView()
        refreshView()
    }

    private fun initView() {
        LogUtils.i("initView")
        Tracking.onPageState(X23ActivityLifecycleTracking.PageLifecycle.START_CREATE, "mine")
        // Inflates the layout directly into this LinearLayout, so the findViewById calls below
        // resolve against its children.
        View.inflate(context, R.layout.layout_home_page_configed_drawer, this)
        mBtnClose = findViewById(R.id.btnClose)
        mIvRiderImg = findViewById(R.id.ivRiderImg)
        mTvRiderName = findViewById(R.id.tvRiderName)
        mTvRiderState = findViewById(R.id.tvRiderState)
        mTvRestTime = findViewById(R.id.tvRestTime)
        mLtShopName = findViewById(R.id.ltShopName)
        mIvRiderType = findViewById(R.id.ivRiderType)
        mTvShopName = findViewById(R.id.tvShopName)
        mVArrowDown = findViewById(R.id.viewArrowDown)
        ivLevel = findViewById(R.id.ivLevel)
        tvLevel = findViewById(R.id.tvLevel)
        clLevel = findViewById(R.id.clLevel)

        // Pushes the close button down by the status bar height so it is not drawn under the
        // status bar. The cast assumes the button's parent in the layout is a LinearLayout.
        val statusHeight = StatusBarHelper.getStatusbarHeight(context)
        val params = mBtnClose.layoutParams as LinearLayout.LayoutParams
        params.topMargin = params.topMargin + statusHeight
        mBtnClose.setLayoutParams(params)
        Tracking.onPageState(X23ActivityLifecycleTracking.PageLifecycle.CREATED, "mine")
    }

    /**
     * Makes SHOW_DATA page tracking fire only after the first completed grid build of this
     * instance.
     */
    var firstRefresh = true

    /**
     * 刷新配置项
     */
    fun refreshOptions() {
        (findViewById<LinearLayout>(ResourceIds.ViewIds.optionContainer)).removeAllViews()
        Thread(Runnable {
            val remote = mOptionsSubscriber.remote
            val config = if (remote == null || remote.options.size == 0) mOptionsSubscriber.localDefault else remote
            (context as Activity).runOnUiThread {
                try {
                    if (config != null && config!!.options.size > 0) {
                        // Tiles are built from this copy, so the level option can be dropped
                        // without changing the subscriber's config object.
                        val options = ArrayList<PersonalOption>()
                        options.addAll(config!!.options)// 要删除，所以需要做个复制
                        // 根据骑士工作类型判断是否显示等级选项
                        var personalLevel: PersonalOption? = null
                        // Takes the first option whose key contains "personal-level". It is
                        // removed when the rider's work type is PRIVATE or unknown (null).
                        for (option in config!!.options) {
                            if (option.key.contains("personal-level")) {
                                personalLevel = option
                                break
                            }
                        }
                        if (personalLevel != null) {
                            if (RiderManager.getInstance().riderInfo?.rider_work_type == RiderWorkType.PRIVATE.type || RiderManager.getInstance().riderInfo?.rider_work_type == null) {
                                options.remove(personalLevel)
                            }
                        }
                        //******************** 生成列表 ********************//
                        val rowCount = if (options.size % 3 == 0) options.size / 3 else options.size / 3 + 1
                        for (i in 0 until rowCount) {
                            val rowLayout = LinearLayout(context)
                            rowLayout.orientation = LinearLayout.HORIZONTAL
                            (findViewById<LinearLayout>(ResourceIds.ViewIds.optionContainer)).addView(
                                    rowLayout,
                                    android.widget.LinearLayout.LayoutParams(
                                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT
                                    )
                            )
                            // Every row always gets three cells. With 7 options, row 2 has
                            // colIndex 6 as a real tile, while 7 and 8 are past the end and get
                            // placeholder cells, so all tiles keep equal widths.
                            for (j in 0..2) {
                                val optionView = HomePageDrawerOptionView(context)
                                val colIndex = i * 3 + j
                                if (colIndex >= options.size) {
                                    setupOptionView(null, optionView, i, j)
                                } else {
                                    val option = options[colIndex]
                                    setupOptionView(option, optionView, i, j)
                                }
                                // Each cell is 105dp tall, and weight 1 shares the row width
                                // equally among the three cells.
                                val optionLayoutParams = android.widget.LinearLayout.LayoutParams(
                                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                        SizeUtils.dp2px(105f)
                                )
                                optionLayoutParams.weight = 1f
                                rowLayout.addView(optionView, optionLayoutParams)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // A failure partway through leaves the rows built so far in place, and the
                    // finally block still records the first-data tracking.
                    Log.e(TAG, e.message, e)
                } finally {
                    if (firstRefresh) {
                        Tracking.onPageState(X23ActivityLifecycleTracking.PageLifecycle.SHOW_DATA, "mine")
                        firstRefresh = false
                    }
                }
            }
        }).also {
            it.name = "OptionsSubscriber_remote"
        }.also {
            // Logs any exception that escapes the worker thread, with the thread's name, instead
            // of letting it propagate further.
            it.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e ->
                Log.e(TAG, "[" + t.name + "] - " + e.message, e)
            }
        }.start()
    }

    /**
     * A real option gets a click handler, the clickable background, a label and an icon. A null
     * option only gets a visible, empty cell that fills the grid.
     */
    internal fun setupOptionView(option: PersonalOption?, view: HomePageDrawerOptionView, rowIndex: Int, colIndex: Int) {
        if (option != null) {
            setOptionViewClickEvent(option, view, rowIndex, colIndex)

            //设置 option 为可点击状态
            view.setBackgroundResource(R.drawable.selector_home_options_click)
            view.isClickable = true

            //设置 option 文字
            val text = option.name
            view.setText(text)

            //设置 option icon
            if (!TextUtils.isEmpty(option.iconUrl)) {
                try {
                    // An iconUrl starting with "http" is fetched by Glide. Any other value is
                    // looked up as a drawable resource name.
                    if (option.iconUrl.startsWith("http")) {
                        Glide.with(context)
                                .asDrawable()
                                .load(option.iconUrl)
                                .into(object : SimpleTarget<Drawable>() {
                                    // The Glide callback is handed back to the UI thread before
                                    // setting the drawable, and errors while setting it are only
                                    // logged.
                                    override fun onResourceReady(drawable: Drawable, transition: Transition<in Drawable>?) {
                                        if (drawable != null) {
                                            (context as Activity).runOnUiThread {
                                                try {
                                                    view.setImageDrawable(drawable)
                                                } catch (e: Exception) {
                                                    Log.e(TAG, e.message, e)
                                                }
                                            }
                                        }
                                    }
                                })
                    } else {
                        view.setImageResId(Resources.getDrawableIdByName(option.iconUrl))
                    }
                } catch (e: Exception) {
                    Log.e(TAG, e.message, e)
                }

            }
        } else {
            view.visibility = View.VISIBLE
        }
    }

    /**
     * The tracking position is 1-based, so row 0, column 2 is reported as "mine_tool_fixed1_3",
     * with the option key as the id. Routing failures are caught and logged, so a bad link does
     * nothing visible.
     */
    private fun setOptionViewClickEvent(option: PersonalOption, view: HomePageDrawerOptionView, rowIndex: Int, colIndex: Int) {
        view.setOnClickListener {
            val optionButtonTracking = ExposureEventTrackingModel()
            optionButtonTracking.positionId = "mine_tool_fixed" + (rowIndex + 1) + "_" + (colIndex + 1)
            optionButtonTracking.id = option.key
            Tracking.onEvent(optionButtonTracking)

            try {
                val url = option.link.url
                GlobalRouter.route(context, url)
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            }
        }
    }

    /**
     * Errors while rebuilding options are logged so the header below is still refreshed.
     */
    fun refreshView() {
        try {
            refreshOptions()
        } catch (e: Exception) {
            Log.e(TAG, e.message, e)
        }
        when {
            // Work type PRIVATE (300) hides the level block. Only other non-null types show it and fill in
            // the rider name.
            RiderManager.getInstance().riderInfo?.rider_work_type == RiderWorkType.PRIVATE.type -> {
                clLevel.visibility = View.GONE
            }
            RiderManager.getInstance().riderInfo?.rider_work_type != null -> {
                clLevel.visibility = View.VISIBLE
                mTvRiderName.text = RiderManager.getInstance().riderInfo?.rider_name ?: ""
            }
            else -> {
                clLevel.visibility = View.GONE
            }
        }
        Glide.with(context as Activity)
                .load(R.drawable.image_user_default_xxhdpi)
                .apply(RequestOptions().circleCrop())
                .into(mIvRiderImg)
        //骑士状态
        val stateTip = when (RiderManager.getInstance().riderWorkState) {
            RiderWorkState.WORKING -> R.string.rider_working
            RiderWorkState.LITTER_REST -> R.string.rider_littering
            RiderWorkState.OFFLINE -> R.string.rider_offline
        }
        mTvRiderState.text = resources.getString(stateTip)
        val stateTipTextColor = when (RiderManager.getInstance().riderWorkState) {
            RiderWorkState.WORKING -> resources.getColor(R.color.red_d62f35)
            else -> resources.getColor(R.color.gray_666666)
        }
        mTvRiderState.setTextColor(stateTipTextColor)

        // The rest time is shown only when the rider is not offline and rest_time parses as a
        // Long. A value of 0 leaves the view visible but empty. Any other value is seconds, so
        // 3600 becomes 3600000 ms before being formatted to hour and minute.
        if (RiderManager.getInstance().riderWorkState != RiderWorkState.OFFLINE) {
            mTvRestTime.visibility = View.GONE
            RiderManager.getInstance().riderInfo?.rest_time?.toLongOrNull()?.let {
                mTvRestTime.visibility = View.VISIBLE
                if (it == 0L) {
                    mTvRestTime.text = ""
                } else {
                    val preTime = TimeUtils2.formatHourMinute(it * 1000)
                    mTvRestTime.text = "($preTime" + "下班)"
                }
            }
        } else {
            mTvRestTime.visibility = View.GONE
        }

        // For this rider type the line shows the first phone_list entry's shop name. The type icon
        // becomes visible only when that list is non-empty.
        if (RiderManager.getInstance().isZhudianRider()) {
            mIvRiderType.visibility = View.GONE
            mIvRiderType.setImageResource(R.drawable.icon_user_station_xxhdpi)
            mTvShopName.visibility = View.VISIBLE
            mTvShopName.text = "暂无排班"
            mTvShopName.text = RiderManager.getInstance().riderInfo?.phone_list?.let {
                if (it.isEmpty()) {
                    "暂无排班"
                } else {
                    mIvRiderType.visibility = View.VISIBLE

                    it[0].shop_name
                }
            }
            mVArrowDown.visibility = View.GONE
            // The empty listener replaces a popup listener set by an earlier refresh, so tapping
            // the line does nothing for this rider type.
            mLtShopName.setOnClickListener {}
        } else if (RiderManager.getInstance().isShangQuanRider()) {
            mIvRiderType.visibility = View.GONE
            mIvRiderType.setImageResource(R.drawable.icon_user_circle_xxhdpi)
            mTvShopName.visibility = View.VISIBLE
            mTvShopName.text = "暂无排班"
            mTvShopName.text = RiderManager.getInstance().riderInfo?.aoi_name?.let {
                if (it.isEmpty()) {
                    "暂无排班"
                } else {
                    mIvRiderType.visibility = View.VISIBLE

                    it
                }
            }
            if (RiderManager.getInstance().riderInfo?.phone_list != null && !RiderManager.getInstance().riderInfo?.phone_list!!.isEmpty()) {
                mVArrowDown.visibility = View.VISIBLE
                mLtShopName.setOnClickListener {
                    showPopWindow()
                }
            } else {
                mVArrowDown.visibility = View.GONE
                mLtShopName.setOnClickListener {}
            }
        } else {
            mTvShopName.text = "暂无排班"
            mIvRiderType.visibility = View.GONE
            mTvShopName.visibility = View.GONE
            mVArrowDown.visibility = View.GONE
            mLtShopName.setOnClickListener {}
        }

    }

    fun setPresenter(presenter: HomeContract.PresenterContract) {
        this.mPresenter = presenter
    }


    /**
     * 展示弹窗布局View
     */
    private fun showPopWindow() {
        if (RiderManager.getInstance().riderInfo?.phone_list == null || RiderManager.getInstance().riderInfo?.phone_list!!.isEmpty()) {
            return
        }
        val popView = HomePopwindowShopList(context)
        mShopListWindow = PopupWindow(popView, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, true)
        mShopListWindow.contentView = popView
        mShopListWindow.isFocusable = true
        mShopListWindow.isOutsideTouchable = true
        mShopListWindow.setBackgroundDrawable(ColorDrawable(0x00000000))
        val viewWidth = mTvShopName.width
        val popWidth = dpToPx(context, 175f)
        val gapWidth = popWidth - viewWidth

        mShopListWindow.showAsDropDown(mTvShopName, -gapWidth / 2, dpToPx(context, 5f))
        // Dims the host window while the popup is open, and the dismiss listener restores full
        // alpha.
        backGroundAlpha(context, 0.8f)
        mShopListWindow.setOnDismissListener { backGroundAlpha(context, 1f) }
    }

    /**
     * 设置屏幕透明度
     */
    @SuppressLint("WrongConstant")
    protected fun backGroundAlpha(context: Context, bgAlpha: Float) {
        val activity = context as Activity
        val window = activity.window
        val lp = window.attributes
        lp.alpha = bgAlpha
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        activity.window.attributes = lp
    }

    /**
     * Runs a rank request through TasksRepository. The task is deleted from the repository in
     * onFinish and again in onfailure.
     */
    fun refreshLevel() {
        val getRiderRankTask = GetRiderRankTask()
        TasksRepository.getInstance().buildTask(getRiderRankTask!!).activateTask(object : KnightOnSubscriberListener<RiderRank>() {
            override fun onStart() {}
            override fun onFinish() {
                TasksRepository.getInstance().deleteTask(getRiderRankTask!!)
            }

            override fun onsuccess(model: MotherModel<RiderRank>?) {
                // A null model or null data is ignored, leaving the previous level display in
                // place.
                if (model == null) return
                val data = model.data ?: return
                val src = data.rank?.src
                Glide.with(context as Activity).load(src).into(ivLevel)
                // The text color falls back to white when the rank or its color is missing. A
                // malformed color string makes Color.parseColor throw.
                tvLevel.setTextColor(Color.parseColor(data.rank?.textColor ?: "#ffffff"))
                tvLevel.text = data.name
            }

            override fun onfailure(e: Throwable?) {
                TasksRepository.getInstance().deleteTask(getRiderRankTask!!)

            }
        })
    }

}
