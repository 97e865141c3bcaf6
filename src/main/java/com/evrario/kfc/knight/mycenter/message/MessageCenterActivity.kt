/*
 * Shows a paged list of messages with pull to refresh. onCreate builds the presenter, the views
 * and the adapter. Each onResume and each pull to refresh resets last_id to 0 and asks for the
 * first page, while load-more asks with the stored last_id. Results come back through refreshView,
 * which replaces or extends mData, moves the cursor forward and keeps load-more on while the total
 * is greater than the number of items loaded. Bus DELETE_MESSAGE events remove matching items from
 * the list without a new request.
 */
package com.evrario.kfc.knight.mycenter.message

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
import com.evrario.kfc.knight.model.BusMessage
import com.evrario.kfc.knight.model.BussMsgType
import com.evrario.kfc.knight.model.MessageItemModel
import com.evrario.kfc.knight.model.MessageListModel
import com.evrario.kfc.knight.mycenter.message.presenter.MessageCenterPresenter
import com.evrario.kfc.knight.mycenter.message.view.MessageItemView
import com.pelverix.android.common.ui.widget.recyclerview.ComViewHolder
import com.pelverix.android.common.ui.widget.recyclerview.PullToRefreshLayout
import com.pelverix.android.common.ui.widget.recyclerview.PullToRefreshRecyclerView

import org.greenrobot.eventbus.Subscribe

class MessageCenterActivity : KnightBaseActivity<BaseTitleActivityDelegate>(), IMessageCenterContract.IViewContract {

    private lateinit var mRecyclerView: PullToRefreshRecyclerView
    private lateinit var mAdapter: ComRecyclerViewAdapter<MessageItemModel>
    private lateinit var mErrorView: HomePageErrorView
    private lateinit var mEmptyView: HomePageEmptyView
    private lateinit var mPresenter: IMessageCenterContract.IPresenterContract
    /**
     * Paging cursor: 0 means the first page. refreshView overwrites it with the response's
     * last_id, so the next load-more continues from there.
     */
    private var last_id: Int = 0
    /**
     * Backing list handed to the adapter through setGroup. It is cleared on a first page, appended
     * to on later pages and trimmed by deleteMsg.
     */
    private var mData = ArrayList<MessageItemModel>()
    companion object {
        fun startActivity(activity: Activity) {
            val intent = Intent(activity, MessageCenterActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
        }
    }

    /**
     * Refresh resets the cursor before fetching, and load-more reuses the current one.
     */
    private val mOnRefreshListener = object : PullToRefreshLayout.OnRefreshListener {
        override fun onRefresh(layout: PullToRefreshLayout?) {
            last_id = 0
            mPresenter.getData(last_id)

        }

        override fun onLoadMore(layout: PullToRefreshLayout) {
            mPresenter.getData(last_id)
        }

    }

    @Subscribe
    override fun onEvent(event: BusMessage) {
        super.onEvent(event)
        when (event.mType) {
            // A null message becomes an empty string before it is matched against item ids.
            BussMsgType.DELETE_MESSAGE -> deleteMsg(event.mMessage ?: "")
            else -> {}
        }
    }

    override fun createActivityDelegate(): BaseTitleActivityDelegate = BaseTitleActivityDelegate(this,R.layout.activity_message_center).apply {
        setTransparentTitle(false)
        setShowTitleBar(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun onResume() {
        super.onResume()
        // Reloads from the first page on every return to the screen.
        last_id = 0
        mPresenter.getData(last_id)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun init() {
        mDelegate.setTitle("消息中心")

        // The presenter must exist before onResume calls getData. initView must run before
        // initRecyclerView, because setAdapter needs mRecyclerView.
        initPresenter()
        initView()
        initRecyclerView()
    }

    private fun initPresenter() {
        mPresenter = MessageCenterPresenter(this)
    }

    private fun initView() {
        mRecyclerView = findViewById<PullToRefreshRecyclerView>(R.id.messageRecyclerView).apply {
            setAllowRefresh(true)
            setAllowLoad(true)
        }

        mEmptyView = HomePageEmptyView(this).apply {
            setViewType(HomePageEmptyState.FORCE_EMPTY)
            setContent("暂无消息")
            setImageResId(R.drawable.image_empty_massage_xxhdpi)
        }

        mErrorView = HomePageErrorView(this)

        mRecyclerView.customizeEmptyView(mEmptyView)
        mRecyclerView.customizeErrorView(mErrorView)
        mRecyclerView.setOnRefreshListener(mOnRefreshListener)
    }

    private fun initRecyclerView() {
        // Each row's convert view is cast to MessageItemView and bound to its item.
        mAdapter = object : ComRecyclerViewAdapter<MessageItemModel>(this, MessageItemView(this)) {
            override fun convert(viewHolder: ComViewHolder, data: MessageItemModel, position: Int, viewType: Int) {
                (viewHolder.getmConvertView() as MessageItemView).setData(data)
            }
        }
        mRecyclerView.setAdapter(mAdapter)
    }



    override fun refreshView(isError: Boolean, model: MessageListModel?) {
        if (isError) {
            mRecyclerView.refreshFinish(5)
            mRecyclerView.pullableRecyclerView.notifyNetState(2)
            mDelegate.setTitle("网络错误")
        } else {
            // A null model or a total of 0 clears the whole list, whatever last_id holds.
            if (model?.total == 0 || model == null) {
                mData.clear()
                mRecyclerView.refreshFinish(5)
                mAdapter.setGroup(mData)
                mRecyclerView.pullableRecyclerView.notifyNetState(0)
                return
            }
            // A cursor still at 0 means this response answers a refresh, so old items are dropped.
            // This check must come before the cursor is updated below.
            if (last_id == 0) {
                mData.clear()
            }
            mRecyclerView.refreshFinish(5)
            mRecyclerView.pullableRecyclerView.notifyNetState(1)
            model?.let {
                mData.addAll(it.list ?: arrayListOf())
                it.last_id?.let { lastId -> last_id = lastId }
                // For example, a total of 25 with 20 items loaded keeps load-more on, and 25 of 25
                // turns it off.
                mRecyclerView.setAllowLoad(it.total!! > mData.size)
                mAdapter.setGroup(mData)
            }
        }
    }

    /**
     * Walks backwards so that removeAt does not shift indices not yet visited. Every item whose id
     * equals the parsed string is removed, and emptying the list triggers a new request with the
     * current cursor.
     */
    private fun deleteMsg(s: String) {
        var i = mData.size -1
        while (i >= 0) {
            if (mData[i].id == s.toIntOrNull()) {
                mData.removeAt(i)
                mAdapter.setGroup(mData)
                if (mData.size == 0) mPresenter.getData(last_id)
            }
            i --
        }
    }
}
