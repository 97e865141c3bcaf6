/*
 * Displays the performance figures that GetKpiTask returns for the calendar month containing
 * yesterday. onCreate binds the views and sets up the empty and error placeholders. Every
 * onResume, and every tap on the error view, calls getData. getData recomputes the month range and
 * runs the task through TasksRepository with a listener that drives the loading dialog. Both
 * outcomes end in refreshView, which chooses between the error view, the empty view and the
 * scrolling content, and fills each item's number with a fallback when a value is missing. The
 * start and end strings are shared state: they are set before each request and reused for the
 * period label.
 */
package com.evrario.kfc.knight.mycenter.performance

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds
import com.evrario.kfc.knight.base.BaseTitleActivityDelegate
import com.evrario.kfc.knight.base.KnightBaseActivity
import com.evrario.kfc.knight.home.view.mainpage.HomePageEmptyState
import com.evrario.kfc.knight.home.view.mainpage.HomePageEmptyView
import com.evrario.kfc.knight.home.view.mainpage.HomePageErrorView
import com.evrario.kfc.knight.model.KpiInfo
import com.evrario.kfc.knight.model.MyPerformanceModel
import com.evrario.kfc.knight.mycenter.performance.view.ViewMyPerformanceItem
import com.evrario.kfc.knight.net.KnightOnSubscriberListener
import com.evrario.kfc.knight.net.MotherModel
import com.evrario.kfc.knight.net.task.GetKpiTask
import com.evrario.kfc.knight.util.TimeUtils2
import com.pelverix.android.common.http.rx.TasksRepository
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar

class MyPerformanceActivity : KnightBaseActivity<BaseTitleActivityDelegate>() {
    companion object {
        fun startActivity(activity: Activity) {
            val intent = Intent(activity, MyPerformanceActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
        }
    }

    /**
     * These are the period bounds sent to GetKpiTask. buildShowTime later parses them as yyyyMMdd,
     * so initStatTime must assign them before any refresh.
     */
    private lateinit var mStartTime: String
    private lateinit var mEndTime: String
    private lateinit var mEmptyView: HomePageEmptyView
    private lateinit var mErrorView: HomePageErrorView
    private lateinit var mLlNormalWrapper: ScrollView
    private lateinit var mViewOnTime: ViewMyPerformanceItem
    private lateinit var mViewComplain: ViewMyPerformanceItem
    private lateinit var mViewSettleOrderCount: ViewMyPerformanceItem
    private lateinit var mViewComplainOrderPercent: ViewMyPerformanceItem
    private lateinit var mViewArriveShopInvalidPercent: ViewMyPerformanceItem
    private lateinit var mViewLeaveShopInvalidPercent: ViewMyPerformanceItem
    private lateinit var mViewCompleteInvalidPercent: ViewMyPerformanceItem
    private lateinit var mTvStatDate: TextView
    private lateinit var mTvOrderCount: TextView

    override fun createActivityDelegate(): BaseTitleActivityDelegate {
        return BaseTitleActivityDelegate(this, R.layout.activity_my_performance)
                .apply {
                    setTransparentTitle(false)
                    setShowTitleBar(true)
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // init must run before initView and before the onResume fetch, because both use lateinit
        // views that only init assigns.
        init()
        initView()
    }

    /**
     * This runs on first display and again on every return to the foreground, so the figures are
     * reloaded each time the screen is shown.
     */
    override fun onResume() {
        super.onResume()
        getData()
    }

    private fun init() {
        mDelegate.setTitle("我的业绩")
        mEmptyView = findViewById(R.id.emptyView)
        mErrorView = findViewById(R.id.errorView)
        mLlNormalWrapper = findViewById(R.id.llNormalWrapper)
        mTvStatDate = findViewById(R.id.tvStatDate)
        mTvOrderCount = findViewById(R.id.tvOrderCount)
        mViewOnTime = findViewById(R.id.viewOnTime)
        mViewComplain = findViewById(R.id.viewComplainOrder)
        mViewSettleOrderCount = findViewById(R.id.viewSettleOrderCount)
        mViewComplainOrderPercent = findViewById(R.id.viewComplainOrderPercent)
        mViewArriveShopInvalidPercent = findViewById(R.id.viewArriveShopInvalidPercent)
        mViewLeaveShopInvalidPercent = findViewById(R.id.viewLeaveShopInvalidPercent)
        mViewCompleteInvalidPercent = findViewById(R.id.viewCompleteInvalidPercent)
    }

    private fun initView() {
        mEmptyView.apply {
            setViewType(HomePageEmptyState.FORCE_EMPTY)
            setContent("暂无数据")
        }
        mErrorView.apply {
            // A tap retries the whole request, including recomputing the month range.
            setOnClickListener {
                getData()
            }
        }
    }

    private fun getData() {
        initStatTime()
        // Each call builds a new task, so repeated resumes or retries never reuse an earlier
        // request object.
        val task = GetKpiTask(mStartTime, mEndTime)
        val listener = object : KnightOnSubscriberListener<MyPerformanceModel>() {
            override fun onStart() {
                mDelegate.showLoadingDialog()
            }

            override fun onFinish() {
                mDelegate.dismissLoadingDialog()
                // This unregisters the task from the shared repository once its request ends, so
                // each call's task is removed again.
                TasksRepository.getInstance().deleteTask(task)
            }

            override fun onsuccess(model: MotherModel<MyPerformanceModel>?) {
                mDelegate.dismissLoadingDialog()
                // A null model leaves the current views untouched. Otherwise the KPI block, which
                // may itself be null, decides between the content and the empty view.
                model?.let {
                    refreshView(false, it.data.kpi_info)
                }
            }

            override fun onfailure(e: Throwable?) {
                mDelegate.dismissLoadingDialog()
                refreshView(true, null)
            }
        }

        TasksRepository.getInstance().buildTask(task).activateTask(listener)
    }

    private fun initStatTime() {
        val calendar = Calendar.getInstance()
        // 取今天前一天的年月份
        calendar.add(Calendar.DATE, -1)
        // Subtracting a day first means that on the first of a month the range covers the whole
        // previous month, not the new one.
        mStartTime = TimeUtils2.getFirstDayOfMonth(calendar)
        mEndTime = TimeUtils2.getLastDayOfMonth(calendar)
    }

    private fun refreshView(isError: Boolean, info: KpiInfo?) {
        if (!isError) {
            // A successful response with no KPI block shows the empty placeholder instead of the
            // content.
            if (info == null) {
                mLlNormalWrapper.visibility = View.GONE
                mEmptyView.visibility = View.VISIBLE
            } else {
                mEmptyView.visibility = View.GONE
                mErrorView.visibility = View.GONE
                mLlNormalWrapper.visibility = View.VISIBLE
                // The label runs from the first to the last day of the month, each shown as MM.dd,
                // so it matches the exact range that was requested.
                mTvStatDate.text = "指标统计时间：" + buildShowTime(mStartTime) + '-' + buildShowTime(mEndTime)
                mTvOrderCount.text = info.finish_orders ?: "0"
                // The on-time figure falls back to "--" when absent, while the counts and rates
                // below fall back to "0".
                mViewOnTime.findViewById<TextView>(ResourceIds.ViewIds.tvNum).text = info.ontime
                        ?: "--"
                mViewSettleOrderCount.findViewById<TextView>(ResourceIds.ViewIds.tvNum).text = info.sum_is_rider_settlement_tc
                        ?: "0"
                mViewComplain.findViewById<TextView>(ResourceIds.ViewIds.tvNum).text = info.complain_order
                        ?: "0"
                mViewComplainOrderPercent.findViewById<TextView>(ResourceIds.ViewIds.tvNum).text = info.rate_is_complaint
                        ?: "0"
                mViewArriveShopInvalidPercent.findViewById<TextView>(ResourceIds.ViewIds.tvNum).text = info.rate_is_arriveshop_illegal
                        ?: "0"
                mViewLeaveShopInvalidPercent.findViewById<TextView>(ResourceIds.ViewIds.tvNum).text = info.rate_is_leaveshop_illegal
                        ?: "0"
                mViewCompleteInvalidPercent.findViewById<TextView>(ResourceIds.ViewIds.tvNum).text = info.rate_is_finish_illegal
                        ?: "0"
                // 两个条目：奖励次数及总奖励金额
                if (info.commission_num != null && info.commission != null) {
                    // The reward card appears only when both the reward count and the reward
                    // amount are present. If either is null, the else branch hides it.
                    findViewById<LinearLayout>(ResourceIds.ViewIds.cardPushLl).visibility = View.VISIBLE
                    // 奖励次数
                    val commissionNum = findViewById<ViewMyPerformanceItem>(ResourceIds.ViewIds.viewRewardTimes)
                        .findViewById<TextView>(ResourceIds.ViewIds.tvNum)
                    commissionNum.text = info.commission_num ?: "0"
                    // 奖励金额，/100 后保留两位小数
                    val commission = findViewById<ViewMyPerformanceItem>(ResourceIds.ViewIds.viewRewardMoney)
                        .findViewById<TextView>(ResourceIds.ViewIds.tvNum)
                    val df = DecimalFormat("0.00")
                    // The raw amount is divided by 100 and printed with two decimals, so "12345"
                    // becomes 123.45 and "5" becomes 0.05. A non-numeric string makes toFloat
                    // throw NumberFormatException.
                    commission.text = df.format((info.commission?.toFloat() ?: 0f) / 100)
                } else {
                    findViewById<LinearLayout>(ResourceIds.ViewIds.cardPushLl).visibility = View.GONE
                }

            }
        } else {
            // On failure the content is hidden and the tappable error view is shown, which gives
            // the retry path set up in initView.
            mLlNormalWrapper.visibility = View.GONE
            mErrorView.visibility = View.VISIBLE
        }
    }

    private fun buildShowTime(str: String): String {
        // parse throws ParseException unless the string matches yyyyMMdd, so the bounds from
        // TimeUtils2 must use that format.
        val day = SimpleDateFormat("yyyyMMdd").parse(str)
        // The output keeps only month and day and drops the year.
        return SimpleDateFormat("MM.dd").format(day).toString()
    }

}
