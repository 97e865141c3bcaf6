/*
 * Sets up the shared AppUpgrader and runs update checks tagged with the current rider and their
 * shops. init takes its app name from DeviceInfo2, so DeviceInfo2.init must run first or the
 * default name is used. checkUpgrade joins the rider's shop list into three comma-separated
 * strings and picks the endpoint by build mode. It then passes the request to AppUpgrader along
 * with the stored gray-scale flag. The completion either shows a toast or stores a new gray-scale
 * state, then relays all six values to the caller's callback.
 */
package com.evrario.kfc.knight.upgrade

import android.app.Activity
import android.app.Application
import com.baidu.a.a.c.c
import com.evrario.kfc.knight.DeviceInfo2
import com.evrario.kfc.knight.KFCKnightApplication
import com.evrario.kfc.knight.env.Env
import com.evrario.kfc.knight.home.HomeActivity
import com.evrario.kfc.knight.managers.RiderManager
import com.pelverix.android.common.ui.toast.ToastHelper
import com.pelverix.android.common.upgrade.AppUpgrader
import java.util.Locale

object UpgradeChecker {

    private var checkInterval: Long = 300000
    private var retryInterval: Long = 300000

    fun init() {
        val app = KFCKnightApplication.getInstance() as Application
        var appName =  DeviceInfo2.getAppName() ?: "example_knight"
        AppUpgrader.init(app,appName , "7.6.0", c.a(KFCKnightApplication.getInstance()))
    }

    fun checkUpgrade(activity: Activity, force: Boolean = false, callback: ((Boolean, String?, Exception?, Boolean?, Boolean?, Boolean?) -> Unit)? = null) {
        var shopIds = ""
        var shopNames = ""
        var shopPhones = ""

        // A missing field adds an empty entry. For example, shop ids "12" and null build "12,,",
        // and after the trailing comma is trimmed this becomes "12,". A missing rider or shop list
        // leaves all three strings empty.
        RiderManager.getInstance().riderInfo?.phone_list?.let {
            for (shopWrapper in it) {
                shopIds += (shopWrapper.shop_id ?: "")+","
                shopNames += (shopWrapper.shop_name ?: "")+","
                shopPhones += (shopWrapper.shop_phone ?: "")+","
            }
        }

        if(shopIds.endsWith(",")){
            shopIds = shopIds.substring(0,shopIds.length -1)
        }
        if(shopNames.endsWith(",")){
            shopNames = shopNames.substring(0,shopNames.length -1)
        }
        if(shopPhones.endsWith(",")){
            shopPhones = shopPhones.substring(0,shopPhones.length -1)
        }

        // Release builds always use the production endpoint; other builds pick one from the when
        // below.
        var checkUrl = if (!Env.isReleaseMode()) {
            when ("prd".toLowerCase(Locale.CHINA)) {
                "pre" -> "https://apprn.example/mos/example/mobile/updateCheck"
                else -> "https://tapprn.example/mos/example/mobile/updateCheck"
            }
        } else {
            "https://apprn.example/mos/example/mobile/updateCheck"
        }
        // A missing rider id or rider phone is sent as an empty string.
        AppUpgrader.checkUpgrade(checkUrl, null, mapOf("userId" to (RiderManager.getInstance().riderInfo?.rider_id ?: ""), "phone" to (RiderManager.getInstance().riderInfo?.rider_phone ?: ""),
                "shopIds" to shopIds,
                "shopNames" to shopNames,
                "shopPhones" to shopPhones
        ), KFCKnightApplication.getGrayScale(), forceShow = force, completion = { result, msg, error, force, updateType, isNeedUpdate ->
            if (result) {
                // Inside this lambda, force is the completion's parameter and shadows the function
                // argument. When result is true, msg is shown as a toast on the UI thread.
                activity.runOnUiThread {
                    ToastHelper.getInstance().showToast(msg)
                }
            } else {
                // A null force is stored as false, and only a HomeActivity is told, on its UI
                // thread, to refresh its gray-scale state.
                KFCKnightApplication.setGrayScale((force ?: false))
                if (activity is HomeActivity) {
                    activity.runOnUiThread {
                        activity.upgradeGrayScaleState()
                    }
                }
            }
            callback?.invoke(result, msg, error, force, updateType, isNeedUpdate)
        })
    }
}
