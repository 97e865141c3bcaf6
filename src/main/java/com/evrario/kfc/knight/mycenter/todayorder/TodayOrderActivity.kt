/*
 * Shows today's orders in a pull-to-refresh list and loads them through a presenter that is given
 * this activity as its view. onCreate creates the presenter, then the views, then the adapter.
 * Each resume, a pull to refresh, a tap on the error view and any card reporting failure all call
 * getData. The presenter answers through refreshView, which refills the one shared mData list,
 * hands it to the adapter and puts the item count in the title.
 */
package com.evrario.kfc.knight.mycenter.todayorder

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.base.BaseTitleActivityDelegate
import com.evrario.kfc.knight.base.KnightBaseActivity
import com.evrario.kfc.knight.home.ComRecyclerViewAdapter
import com.evrario.kfc.knight.home.view.mainpage.HomePageEmptyState
import com.evrario.kfc.knight.home.view.mainpage.HomePageEmptyView
import com.evrario.kfc.knight.home.view.mainpage.HomePageErrorView
import com.evrario.kfc.knight.model.TodayOrderItemModel
import com.evrario.kfc.knight.mycenter.todayorder.presenter.TodayOrderPresenter
import com.evrario.kfc.knight.mycenter.todayorder.view.TodayOrderCard
import com.pelverix.android.common.ui.widget.recyclerview.ComViewHolder
import com.pelverix.android.common.ui.widget.recyclerview.PullToRefreshLayout
import com.pelverix.android.common.ui.widget.recyclerview.PullToRefreshRecyclerView

class TodayOrderActivity : KnightBaseActivity<BaseTitleActivityDelegate>(),
    ITodayOrderContract.IViewContract {
    private lateinit var mRecyclerView: PullToRefreshRecyclerView
    /**
     * The adapter is given this same list each time; it is cleared and refilled rather than
     * replaced.
     */
    private val mData = mutableListOf<TodayOrderItemModel>()
    private lateinit var mAdapter: ComRecyclerViewAdapter<TodayOrderItemModel>
    private lateinit var mEmptyView: HomePageEmptyView
    private lateinit var mErrorView: HomePageErrorView
    private lateinit var mPresenter: ITodayOrderContract.IPresenterContract
    override fun createActivityDelegate(): BaseTitleActivityDelegate {
        return BaseTitleActivityDelegate(this, R.layout.activity_today_order).apply {
            this.setTransparentTitle(false)
            this.setShowTitleBar(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun onResume() {
        super.onResume()
        // Because this runs on every resume, the first load comes from here right after onCreate,
        // and the list reloads whenever the screen returns to the front.
        mPresenter.getData()
    }

    private fun init() {
        // initView must run before initRecyclerView, because initRecyclerView sets the adapter on
        // mRecyclerView, which initView assigns; reversing them throws an
        // UninitializedPropertyAccessException.
        initPresenter()
        initView()
        initRecyclerView()
    }

    private fun initView() {
        mRecyclerView = findViewById(R.id.todayOrderList)
        mRecyclerView.setAllowRefresh(true)
        // Loading more is off, matching the empty onLoadMore below.
        mRecyclerView.setAllowLoad(false)
        mEmptyView = HomePageEmptyView(this)
        mEmptyView.setViewType(HomePageEmptyState.FORCE_EMPTY)
        mEmptyView.setContent("暂无数据")
        mErrorView = HomePageErrorView(this)
        // Tapping the error view retries the fetch.
        mErrorView.setOnClickListener { mPresenter.getData() }
        mRecyclerView.customizeEmptyView(mEmptyView)
        mRecyclerView.customizeErrorView(mErrorView)
        mRecyclerView.setOnRefreshListener(mRefreshListener)
    }

    override fun refreshView(errorBool: Boolean, result: List<TodayOrderItemModel>?) {
        // On error, mData and the adapter keep their previous rows; only the refresh state, the
        // net state value 2 and a "network error" title change.
        if (errorBool) {
            mRecyclerView.refreshFinish(5)
            mRecyclerView.pullableRecyclerView.notifyNetState(2)
            getMDelegate().setTitle("网络错误")
            return
        }
        // Clearing before the empty check makes a null or empty result empty the list that is
        // shown.
        mData.clear()
        if (null == result || result.isEmpty()) {
            mRecyclerView.refreshFinish(5)
            mAdapter.setGroup(mData)
            mRecyclerView.pullableRecyclerView.notifyNetState(0)
            getMDelegate().setTitle("当日订单(0)")
            return
        }
        mRecyclerView.refreshFinish(5)
        mRecyclerView.pullableRecyclerView.notifyNetState(1)
        mData.addAll(result)
        mAdapter.setGroup(mData)
        // For example, three results give the title "当日订单(3)".
        getMDelegate().setTitle("当日订单(${mData.size})")
    }

    private fun initRecyclerView() {
        // Every row view is cast to TodayOrderCard, so any other view type in a holder would throw
        // a ClassCastException.
        mAdapter = object : ComRecyclerViewAdapter<TodayOrderItemModel>(this, TodayOrderCard(this)) {
            override fun convert(viewHolder: ComViewHolder, data: TodayOrderItemModel, position: Int, viewType: Int) {
                val cardView = viewHolder.getmConvertView() as TodayOrderCard
                cardView.setData(data) { success ->
                    if (!success)
                        mPresenter.getData()
                }
            }
        }
        mRecyclerView.setAdapter(mAdapter)
    }

    private fun initPresenter() {
        mPresenter = TodayOrderPresenter(this)
    }

    /**
     * This is assigned during construction, so it already exists when initView registers it.
     */
    private val mRefreshListener = object : PullToRefreshLayout.OnRefreshListener {
        override fun onRefresh(p0: PullToRefreshLayout?) {
            mPresenter.getData()
        }

        override fun onLoadMore(p0: PullToRefreshLayout?) {
        }
    }

    companion object {
        fun startActivity(activity: Activity) {
            val intent = Intent(activity, TodayOrderActivity::class.java).also {
                // The new-task flag is set even though the caller is an Activity.
                it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            activity.startActivity(intent)
        }
    }
}
