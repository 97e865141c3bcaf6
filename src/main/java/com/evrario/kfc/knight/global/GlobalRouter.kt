/*
 * Turns route strings into screen launches: a native scheme picks a handler by page path, and an
 * h5 scheme opens a web view. init must run before route, since it fills the shared
 * path-to-handler map that native routing reads; without it, native routes do nothing. route
 * parses the string with Router, dispatches on the scheme, and logs rather than throws on any
 * failure. The personal level handler calls route again with an h5 address, so a native path can
 * also lead to a web page.
 */
package com.evrario.kfc.knight.global

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.evrario.kfc.knight.auth.ActivityIdCard
import com.evrario.kfc.knight.auth.AuthInfoActivity
import com.evrario.kfc.knight.managers.RiderManager
import com.evrario.kfc.knight.mycenter.agreement.AgreementActivity
import com.evrario.kfc.knight.mycenter.helpcenter.HelpCenterActivity
import com.evrario.kfc.knight.mycenter.learning.LearningCenterActivity
import com.evrario.kfc.knight.mycenter.message.MessageCenterActivity
import com.evrario.kfc.knight.mycenter.performance.MyPerformanceActivity
import com.evrario.kfc.knight.mycenter.scancode.ScanCodeActivity
import com.evrario.kfc.knight.mycenter.setting.SettingActivity
import com.evrario.kfc.knight.mycenter.todayorder.TodayOrderActivity
import com.evrario.kfc.knight.net.NetworkAPIs
import com.evrario.kfc.knight.register.MyInfoActivity
import com.pelverix.android.common.routes.Router
import com.pelverix.android.common.routes.URIRouteTarget
import com.pelverix.android.webcontainer.WebViewActivity

class GlobalRouter {

    companion object {
        /**
         * Shared by all callers for the life of the process; keys are page paths such as
         * "/setting", and calling init again replaces each entry with a new handler.
         */
        private val mOptionEventMap = HashMap<String, OptionClickEvent>()

        interface OptionClickEvent {
            fun onClick(context: Context, target: URIRouteTarget)
        }

        fun init() {
            // Most handlers cast the context to Activity; a non-Activity context makes the cast
            // throw, which route catches and logs, so nothing opens.
            mOptionEventMap["/message"] = object : OptionClickEvent {
                override fun onClick(context: Context, target: URIRouteTarget) {
                    MessageCenterActivity.startActivity(context as Activity)
                }

            }
            mOptionEventMap["/scan"] = object : OptionClickEvent {
                override fun onClick(context: Context, target: URIRouteTarget) {
                    ScanCodeActivity.startActivity(context as Activity)
                }
            }

            mOptionEventMap["/kpi"] = object : OptionClickEvent {
                override fun onClick(context: Context, target: URIRouteTarget) {
                    MyPerformanceActivity.startActivity(context as Activity)
                }

            }

            mOptionEventMap["/day-order"] = object : OptionClickEvent {
                override fun onClick(context: Context, target: URIRouteTarget) {
                    TodayOrderActivity.startActivity(context as Activity)
                }

            }

            mOptionEventMap["/help-center"] = object : OptionClickEvent {
                override fun onClick(context: Context, target: URIRouteTarget) {
                    HelpCenterActivity.startActivity(context as Activity)
                }

            }

            mOptionEventMap["/setting"] = object : OptionClickEvent {
                override fun onClick(context: Context, target: URIRouteTarget) {
                    SettingActivity.startActivity(context as Activity)
                }

            }

            mOptionEventMap["/personal-information"] = object : OptionClickEvent {
                override fun onClick(context: Context, target: URIRouteTarget) {
                    MyInfoActivity.startActivity(context as Activity)
                }

            }

            mOptionEventMap["/certification"] = object : OptionClickEvent {
                override fun onClick(context: Context, target: URIRouteTarget) {
                    // A rider info that is present and flagged needAuth leads to the ID card
                    // screen; a null rider info, or needAuth false, leads to the auth info screen.
                    val authenticationInfoModel = RiderManager.getInstance().riderInfo
                    if (authenticationInfoModel != null && authenticationInfoModel.needAuth) {
                        ActivityIdCard.startActivity(context as Activity)
                    } else {
                        AuthInfoActivity.startActivity(context as Activity)
                    }
                }

            }

            mOptionEventMap["/protocol-rule"] = object : OptionClickEvent {
                override fun onClick(context: Context, target: URIRouteTarget) {
                    AgreementActivity.startActivity(context as Activity)
                }

            }

            mOptionEventMap["/personal-level"] = object : OptionClickEvent {
                override fun onClick(context: Context, target: URIRouteTarget) {
                    // Builds an h5 address on the configured H5 server and sends it back through
                    // route, which passes it on to routeToH5.
                    route(context, "yumc-h5://${NetworkAPIs.BASE_H5_SERVER}/d3/#/riderRank")
                }

            }

            mOptionEventMap["/learning-center"] = object : OptionClickEvent {
                override fun onClick(context: Context, target: URIRouteTarget) {
                    // Unlike the others, this handler passes the context on without a cast, so any
                    // Context works here.
                    LearningCenterActivity.start(context)
                }
            }
        }

        fun route(context: Context, uriString: String) {
            try {
                // Empty input, an unparsable target and any scheme other than the two below are
                // all ignored without error.
                if (!TextUtils.isEmpty(uriString)) {
                    val target = Router.getTarget(uriString)
                    if (target != null) {
                        when (target.scheme) {
                            "yumc-native" -> {
                                //处理原生Activity跳转
                                mOptionEventMap[target.pagePath]?.onClick(context, target)
                            }
                            "yumc-h5" -> {
                                //处理H5页面跳转
                                routeToH5(context, target)
                            }
                        }

                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            }
        }

        private fun routeToH5(context: Context, target: URIRouteTarget): Boolean {
            try {
                var title = ""
                // title stays empty when the key is absent or its value is null.
                if (target.params.containsKey("title")) {
                    title = target.params["title"] ?: ""
                }
                // showNav is true only for a value that String.toBoolean accepts, which is "true"
                // in any letter case; "1", "yes" or a missing key give false.
                val showNav = if (target.params.containsKey("showNav")) target.params["showNav"]?.toBoolean() ?: false else false
                val intent = Intent(context, WebViewActivity::class.java)
                intent.putExtra("url", target.url)
                intent.putExtra("isShowTitle", showNav)
                intent.putExtra("title", title)
                // With no title, as when the params lack one, the web view is told to use the
                // page's own HTML title; a title such as "Rank" sets this to false.
                intent.putExtra("useHtmlTitle", TextUtils.isEmpty(title))
                intent.putExtra("type", 0)
                context.startActivity(intent)
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
                // Any failure while building or starting the intent returns false; reaching the
                // end returns true.
                return false

            }
            return true
        }

        private const val TAG = "Router"
    }
}
