/*
 * Shows help center entries in a YMRecyclerView and loads them from the config subscriber owned by
 * HelpCenterActivity. requestHelpList reads and filters the config on a worker thread, then passes
 * the result to the UI thread, where helpList is replaced and the recycler view refreshes. The
 * delegate set in onViewCreated reads helpList for counts, rows and clicks. Pull-to-refresh and
 * load-more both start a new request.
 */
package com.evrario.kfc.knight.mycenter.helpcenter

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.ResourceIds
import com.evrario.kfc.knight.model.HelpItemModel
import com.evrario.kfc.knight.web.WebActivity
import com.pelverix.android.common.mvp.base.kotlin.BaseFragment
import com.pelverix.android.common.ui.recyclerview.RecyclerViewDelegate
import com.pelverix.android.common.ui.recyclerview.RecyclerViewRefreshListener
import com.pelverix.android.common.ui.recyclerview.YMRecyclerView

class HelpListFragment: BaseFragment(), RecyclerViewRefreshListener{
    /**
     * Read by the recycler delegate; here it is written only inside the UI-thread callback of
     * requestHelpList.
     */
    internal val helpList = mutableListOf<HelpItemModel>()
    /**
     * Used as the filter on refresh and load-more; as the empty string it matches every title.
     */
    private var searchTitle: String =""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_help_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        this.view!!.findViewById<YMRecyclerView>(ResourceIds.ViewIds.recyclerView).refreshListener = this
        this.view!!.findViewById<YMRecyclerView>(ResourceIds.ViewIds.recyclerView).emptyLayoutId = R.layout.view_help_center_empty
        this.view!!.findViewById<YMRecyclerView>(ResourceIds.ViewIds.recyclerView).delegate(object : RecyclerViewDelegate<HelpCenterItemView>{
            override fun itemCount(): Int {
                return helpList.size
            }

            override fun itemView(position: Int, parent: ViewGroup): HelpCenterItemView {
                // Each call builds a new row that spans the parent width and wraps its height.
                return HelpCenterItemView(context!!).apply {
                    setLayoutParams(ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                }
            }

            override fun update(itemView: HelpCenterItemView, position: Int) {
                itemView.updateViews(helpList[position].title)
            }

            override fun itemClicked(position: Int) {
                val url = helpList[position].detail_url
                if(url !=null) {
                    WebActivity.startActivity(context, url, "问题详情")
                }
            }

        })
    }

    /**
     * A null title filters with the empty string, which every title contains. With title "refund",
     * an entry titled "refund policy" is kept and one titled "login help" is dropped.
     */
    fun requestHelpList(title:String? = null, completion: (()->Unit)? = null) {
        val t = Thread(object : Runnable{
            override fun run() {
                val items = mutableListOf<HelpItemModel>()
                // Both a true sync() and a non-null cachedConfig are required. getSubscriber
                // throws if HelpCenterActivity.startActivity has not created the subscriber in
                // this process, and that exception goes to the handler below.
                val synced = HelpCenterActivity.getSubscriber().sync() && HelpCenterActivity.getSubscriber().cachedConfig != null
                if(synced){
                    // The list is replaced only after a successful sync with a cached config, so a
                    // failed sync keeps the previous items.
                    for(i in (HelpCenterActivity.getSubscriber().cachedConfig as HelpListConfig).list){
                        if(i.title.contains(title ?: "")){
                            items.add(HelpItemModel(i.id,i.title,i.createTime,i.detailUrl))
                        }
                    }
                }
                // If the fragment is detached, activity is null, so nothing is posted and
                // completion does not run.
                activity?.runOnUiThread(object : Runnable{
                    override fun run() {
                        if(synced){
                            helpList.clear()
                            helpList.addAll(items)
                        }
                        view?.findViewById<YMRecyclerView>(ResourceIds.ViewIds.recyclerView)?.refreshFinish()
                        view?.findViewById<YMRecyclerView>(ResourceIds.ViewIds.recyclerView)?.canLoadMore = false
                        view?.findViewById<YMRecyclerView>(ResourceIds.ViewIds.recyclerView)?.refreshData()
                        completion?.invoke()
                    }
                })
            }
        })
        t.name = "HelpListSubscriber_remote"
        // On an uncaught error the refresh state is reset and completion still runs, but helpList
        // keeps its previous items and refreshData is not called.
        t.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e ->
            Log.e("HelpList", "[${t.name}] - ${e.message}", e)
            activity?.runOnUiThread(object : Runnable{
                override fun run() {
                    view?.findViewById<YMRecyclerView>(ResourceIds.ViewIds.recyclerView)?.refreshFinish()
                    view?.findViewById<YMRecyclerView>(ResourceIds.ViewIds.recyclerView)?.canLoadMore = false
                    completion?.invoke()
                }
            })
        }
        t.start()
    }

    override fun onRefresh(recyclerView: YMRecyclerView) {
        // Repeats the full request with searchTitle; if the sync fails, the previous items stay.
        requestHelpList(searchTitle)
    }

    override fun onLoadMore(recyclerView: YMRecyclerView) {
        requestHelpList(searchTitle)
    }

}
