/*
 * Offers a bottom popup listing three map apps and, when one is tapped, opens that app with a
 * route to a destination taken from a MapNavigationBean. Callers must call init once, then
 * showAtLocation. init stores the context and bean and builds the end point. It then fills the
 * menu list, wraps it in an adapter and hands that adapter to a BottomSelectPopupWindow. Each
 * row's click handler checks whether the chosen app is installed, builds an app-specific URI from
 * mEndPoint and mBean.address, and fires a VIEW intent. It dismisses the popup afterwards.
 */
package com.evrario.kfc.knight.widget

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.amap.api.services.core.LatLonPoint
import com.evrario.kfc.knight.R
import com.evrario.kfc.knight.navigation.MapNavigationBean
import com.evrario.kfc.knight.navigation.MenuBean
import com.pelverix.android.common.ui.toast.ToastHelper
import com.pelverix.android.common.ui.widget.recyclerview.ComRecyclerViewAdapter
import com.pelverix.android.common.ui.widget.recyclerview.ComViewHolderKt
import com.pelverix.android.common.utils.AppUtils
import com.pelverix.android.foundation.utils.SizeUtils

class MapSelectPopupWindow {
    /**
     * Menu rows in display order; initData appends to it, so a second init call would add another
     * three rows.
     */
    private val mList = ArrayList<MenuBean>()
    private lateinit var mAdapter: ComRecyclerViewAdapter<MenuBean>
    private lateinit var popupWindow: BottomSelectPopupWindow<MenuBean>
    // 上下文
    private lateinit var context: Context

    private lateinit var mBean: MapNavigationBean

    /**
     * Destination built once in init from the bean's latitude and longitude; every click handler
     * reads this rather than the bean's coordinates directly.
     */
    private lateinit var mEndPoint: LatLonPoint

    /**
     * The order matters: the adapter must exist before initPopup passes it to the popup. Otherwise
     * reading the lateinit mAdapter throws UninitializedPropertyAccessException.
     */
    fun init(context: Context, bean: MapNavigationBean) {
        this.context = context
        this.mBean = bean
        this.mEndPoint = LatLonPoint(mBean.latitude, mBean.longitude)
        initData()
        initAdapter()
        initPopup()
    }

    /**
     * Needs init to have run first, because popupWindow is lateinit and is only assigned in
     * initPopup.
     */
    fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        popupWindow.showAtLocation(parent, gravity, x, y)
    }

    private fun initAdapter() {
        mAdapter = object : ComRecyclerViewAdapter<MenuBean>(context, R.layout.item_problem_select_layout) {
            override fun convert(comViewHolderKt: ComViewHolderKt, mapMenuBean: MenuBean, position: Int, viewType: Int) {
                // The row height is forced to 60dp whatever the item layout declares; the fallback
                // params are MATCH_PARENT width and WRAP_CONTENT height.
                val layoutParams = comViewHolderKt.itemView.layoutParams as RecyclerView.LayoutParams
                        ?: RecyclerView.LayoutParams(-1, -2)
                layoutParams.height = SizeUtils.dp2px(60f)
                (comViewHolderKt.getView<View>(R.id.item_name_text) as TextView).text = mapMenuBean.title
                comViewHolderKt.itemView.layoutParams = layoutParams
                comViewHolderKt.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val latLonPoint = mEndPoint
                        // The missing-app branches return before dismiss, so the popup stays open
                        // for another choice. Every other path, including an unmatched action,
                        // falls through to popupWindow.dismiss().
                        when (mapMenuBean.action) {
                            "gaode" -> if (AppUtils.isInstallApp(mContext, "com.autonavi.minimap")) {
                                try {
                                    // With an end point of 31.2, 121.5 the query carries
                                    // dlat=31.2&dlon=121.5, and the bean's address goes in as
                                    // dname, appended as is.
                                    val uri = Uri.parse("androidamap://route/plan/?sourceApplication=com.sf.Knight" +
                                            "&sname=" +
                                            "我的位置" +
                                            "&dlat=" +
                                            latLonPoint.latitude +
                                            "&dlon=" +
                                            latLonPoint.longitude +
                                            "&dname=" +
                                            mBean.address +
                                            "&dev=" +
                                            0 + "&t=" + 3)
                                    val intent = Intent("android.intent.action.VIEW", uri)
                                    // Any exception from parsing or launching is swallowed, and
                                    // the popup is still dismissed below.
                                    mContext.startActivity(intent)
                                } catch (e: Exception) {
                                    // 无法打开地图时忽略
                                }

                            } else {
                                ToastHelper.getInstance().showToast("您尚未安装高德地图，请先安装高德地图")
                                return
                            }
                            "baidu" -> if (AppUtils.isInstallApp(mContext, "com.baidu.BaiduMap")) {
                                // When this reports true, only a toast is shown and no intent is
                                // sent, but the popup is still dismissed.
                                if (isBaiduMapUpdate()) {
                                    ToastHelper.getInstance().showToast("请下载最新版本百度地图！")
                                } else {
                                    try {
                                        // With the same 31.2, 121.5 end point this yields
                                        // destination=latlng:31.2,121.5|name:<address>, with
                                        // riding mode and gcj02 coordinates.
                                        val uri = Uri.parse("baidumap://map/direction?destination=latlng:" +
                                                latLonPoint.latitude +
                                                "," +
                                                latLonPoint.longitude +
                                                "|name:" +
                                                mBean.address +
                                                "&mode=riding" +
                                                "&sy=5" +
                                                "&coord_type=gcj02")
                                        val intent = Intent("android.intent.action.VIEW", uri)
                                        mContext.startActivity(intent)
                                    } catch (e: Exception) {
                                        // 无法打开地图时忽略
                                    }

                                }

                            } else {
                                ToastHelper.getInstance().showToast("您尚未安装百度地图，请先安装百度地图")
                                return
                            }
                            "tencent" -> if (AppUtils.isInstallApp(mContext, "com.tencent.map")) {
                                try {
                                    // The origin fields are left empty and only the destination is
                                    // filled: the address in to, and "lat,lon" in tocoord.
                                    val uri = Uri.parse("qqmap://map/routeplan?type=walk" +
                                            "&from=" +
                                            "" +
                                            "&fromcoord=" +
                                            "" +
                                            "&to=" +
                                            mBean.address +
                                            "&tocoord=" +
                                            latLonPoint.latitude +
                                            "," +
                                            latLonPoint.longitude +
                                            "&policy=" +
                                            0 +
                                            "&referer=appName")
                                    val intent = Intent("android.intent.action.VIEW", uri)
                                    mContext.startActivity(intent)
                                } catch (e: Exception) {
                                    // 无法打开地图时忽略
                                }

                            } else {
                                ToastHelper.getInstance().showToast("您尚未安装腾讯地图，请先安装腾讯地图")
                                return
                            }
                        }
                        // Reached after a launch attempt, whether it succeeded or was swallowed,
                        // or after the Baidu update toast.
                        popupWindow.dismiss()
                    }
                })
            }

        }
        mAdapter.setGroup(mList)
    }

    /**
     * Rows appear in insertion order; each action string must match a branch of the when in the
     * click handler, or tapping that row just dismisses the popup.
     */
    private fun initData() {
        val menuBean1 = MenuBean()
        menuBean1.action = "gaode"
        menuBean1.title = "用高德地图导航"
        mList.add(menuBean1)

        val menuBean2 = MenuBean()
        menuBean2.action = "baidu"
        menuBean2.title = "用百度地图导航"
        mList.add(menuBean2)

        val menuBean3 = MenuBean()
        menuBean3.action = "tencent"
        menuBean3.title = "用腾讯地图导航"
        mList.add(menuBean3)
    }

    private fun initPopup() {
        popupWindow = BottomSelectPopupWindow(context)
        popupWindow.setAdapter(mAdapter)
        // Clipping is turned off on the popup; showAtLocation's coordinates are passed through
        // unchanged.
        popupWindow.setClippingEnabled(false)
    }

    internal fun isBaiduMapUpdate(): Boolean {
        //获取packagemanager
        val packageManager = context.packageManager
        //获取所有已安装程序的包信息
        val packageInfos = packageManager.getInstalledPackages(0)
        for (packageInfo in packageInfos) {
            //如果包名为百度地图
            if ("com.baidu.BaiduMap" == packageInfo.packageName) {
                return false
            }
        }
        return false
    }
}
