/*
 * Holds the server base addresses and endpoint paths for the rider app, builds the HTTP engine
 * used for uploads, and assembles the common parameters sent with requests. The engine's cookie
 * jar stores every response cookie in PersistentCookieStore and reads cookies back by request
 * host, so it shares cookie state with copyCookieToNewDomain. Its interceptor gives each call a
 * track id and reports to Tracking: the request first, then the failure or the response, each with
 * the elapsed time. getCommonParams builds a map from the session token, device data and the last
 * known location.
 */
package com.evrario.kfc.knight.net

import android.os.Build
import android.util.Log
import com.baidu.a.a.c.a_2
import com.evrario.kfc.knight.DeviceInfo2
import com.evrario.kfc.knight.KFCKnightApplication
import com.evrario.kfc.knight.net.cookie.PersistentCookieStore
import com.evrario.kfc.knight.track.Tracking
import com.pelverix.android.common.http.HttpEngine
import com.pelverix.android.location.full.queued.LocationManager
import com.pelverix.android.pass.restfull.core.SfPass
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.net.SocketTimeoutException
import java.nio.charset.Charset

/**
 * The base URLs are mutable vars, so code can repoint them at runtime; createUploadHttpEngine
 * reads BASE_HTTP_URL only while building, so an engine built earlier keeps the old base.
 */
object NetworkAPIs {

    // HTTP_URL
    var BASE_HTTP_URL = "https://api.example"
    /**
     * copyCookieToNewDomain uses only the host of this URL, as the domain the copied cookies are
     * filed under.
     */
    var BASE_YUMC_HTTP_URL = "https://common.example"
    var BASE_H5_SERVER = "https://common.example"
    // 等级公式地址
    const val AGREEMENT_WEB_URL = "/static/rider-rank-h5/index.html#/agreement?type="

    // 获取用户信息
    const val RIDER_INFORMATION = "/rider/getriderinformation"
    // 获取骑手信息
    const val GET_RIDER_INFO = "/rider/kfcgetriderinfo"
    // 公告列表
    const val ANNOUNCE_LIST = "rider/announcelist"
    // 检查是否已签到
    const val CHECK_ONDUTY = "rider/checkonduty"
    // 签到
    const val CONFIRM_ON_DUTY = "/rider/confirmonduty"
    // 确认取货
    const val CONFIRM_TAKE_ORDER = "/rider/pickuporder"
    // 开始配送
    const val START_DELIVERY = "/rider/endacceptorder"

    // 检查注册
    const val ACCOUNT_COMMIT_CHECK = "user/account/commitcheck"
    // 骑手注册
    const val ACCOUNT_RIDER_REGISTER = "user/account/registerrider"

    // 上传位置信息
    const val UPLOAD_LOCATION = "/rider/uploadPosition"
    // 是否有新消息
    const val PULL_NEW_MESSAGE = "/rider/hasnewmsg"
    // 消息已读
    const val READ_MESSAGE = "/rider/msgread"
    // 获取消息列表
    const val GET_MSG_LIST = "/rider/message/getmsglist"
    // 获取消息详情
    const val GET_MSG_DETAIL = "rider/message/readmsgdetail"
    // 移除消息
    const val REMOVE_MSG = "rider/message/removemsg"
    // 获取历史订单
    const val GET_HISTORY_ORDER = "/rider/order/historyOrder"

    // 绑定推送
    const val BIND_REGISTRATION_ID = "rider/kfcbindpushinfo"
    // 修改骑手工作状态
    const val CHANGE_WORK_STATUS = "/rider/kfcchangeworkstatus"
    // 一键送达
    const val BATCH_COMPLETE_ORDER = "/rider/batchcompleteorder"
    // 一键取货
    const val BATCH_PICKUP_ORDER = "/rider/batchpickuporder"
    // 检查是否需要人脸识别
    const val NEED_FACE_CHECK = "/rider/needfacecheck"
    // 抛单上报
    const val ERROR_ORDER_DELIVERY_FAIL = "/rider/deliveryfailed"
    // 赔付上报
    const val ERROR_ORDER_PAY_MONEY = "/rider/compensatemoney"
    // 补单上报
    const val ERROR_ORDER_RESEND_ORDER = "/rider/supplementorder"
    // 获取订单信息
    const val GET_ORDER_DETAIL = "/rider/getorderdetail"
    // 获取今日订单
    const val GET_TODAY_ORDER = "/rider/gettodayorder"
    // 获取我的骑手等级
    const val GET_RIDER_RANK = "/rider/getRiderRank"
    // 获取我的骑手kpi信息
    const val GET_MY_KPI_INFO = "/rider/kpiinfo"
    // 到达店铺（商圈）
    const val CONFIRM_ARRIVE_SHOP_SHANG_QUAN = "/rider/arriveshoporder"
    // 到达店铺
    const val CONFIRM_ARRIVE_SHOP = "/rider/beginacceptorder"
    // 取货上报照片
    const val ORDER_UPLOAD_PHOTO = "/rider/uploadpickupphoto"
    // 获取首页新订单列表
    const val GET_HOME_NEW_ORDER_LIST = "/rider/stunfinishlist"
    // 获取我的等级信息
    const val RIDER_RANK_INFO = "/rider/getriderrankinfo"
    // 获取骑手组织信息
    const val GET_RIDER_ORG_INFO = "/rider/getRiderOrgInfo"
    // 身份证识别
    const val IDCARD_RECOGNITION = "/rider/idCardRecognition"
    // 校验征信
    const val CHECK_CREDIT = "/rider/checkIdcredit"
    // 上传通行证
    const val UPLOAD_TRAFFIC_PERMIT = "/rider/importepassport"
    // 上传文件
    const val UPLOAD_FILE_API = "/rider/uploadpic"
    // 获取分成信息
    const val DIVIDE_INFO = "/rider/getdividevalue"
    // 出餐时间反馈
    const val FEED_BACK_DISH_TIME = "/rider/feedbackdishtime"
    // 获取骑手需要上报的防疫信息
    const val GET_EPIDEMIC_PREVENTION_INFO = "/rider/gethealthinfo"
    // 上传骑手防疫信息
    const val REPORT_EPIDEMIC_PREVENTION_INFO = "/rider/savehealthinfo"
    // 检查特色服务
    const val CHECK_FEATURE = "/rider/checkfeatureservice"
    // 获取骑手帮助中心页面
    const val GET_HELP_LIST = "/rider/gethelplist"
    // 获取到店取货状态
    const val GET_PICKUPSTATUS = "/rider/getpickupstatus"
    // 企业团餐订单详情
    const val ORDER_DETAIL_ENTERPRISE_GROUP = "/rider/orderdetailofenterprisegroup"
    // 获取隐私号码
    const val GET_CONCEAL_PHONE = "/rider/conceal/getconcealphone"
    // 检查版本更新
    const val CHECK_UPGRADE = "/rider/api/checkversion"
    // 获取城市供应站
    const val CITY_SUPPLIER_STATION = "/rider/getcitysupplierstation"
    // 完成订单
    const val COMPLETE_ORDER =  "/rider/completeorder"
    // 获取骑手卡券信息
    const val CARD_INFO =  "/rider/cardinfo"


    /**
     * Each call builds a separate engine with 5 second connect, read and write timeouts; the
     * engines share cookies only through the PersistentCookieStore singleton.
     */
    fun createUploadHttpEngine(): HttpEngine {
        return HttpEngine.Builder(BASE_HTTP_URL)
                .setConnectTimeoutInSec(5)
                .setReadTimeoutInSec(5)
                .setWriteTimeoutInSec(5)
                .cookieJar(object : CookieJar {
                    override fun saveFromResponse(httpUrl: HttpUrl, cookies: MutableList<Cookie>?) {
                        // A single try wraps the whole loop, so if adding one cookie throws, the
                        // cookies after it in the list are not stored; a null list stores nothing.
                        try{
                            cookies?.forEach {
                                PersistentCookieStore.getInstance().add(it)
                            }
                        } catch (e: Exception) {
                            Log.e("Http", e.message, e)
                        }
                    }

                    // Sends the cookies stored for the request host; a host with no cookies of
                    // its own gets only the stored cookies that match its URL.
                    override fun loadForRequest(httpUrl: HttpUrl?): MutableList<Cookie> {
                        try{
                            var listObject = PersistentCookieStore.getInstance().getDomainCookies(httpUrl?.host())
                            if (listObject == null || listObject.size == 0) {
                                // Cookie.matches checks domain, path and the secure flag against
                                // the URL, so this fallback scans every stored cookie; for a null
                                // URL the filter yields an empty list.
                                listObject = PersistentCookieStore.getInstance().all.filter { httpUrl != null && it.matches(httpUrl) }.toMutableList()
                            }
                            return listObject
                        } catch (e: Exception) {
                            Log.e("Http", e.message, e)
                        }
                        // This line is reached only after an exception, so a cookie store failure
                        // sends the request with no cookies instead of failing it.
                        return arrayListOf()
                    }
                }).addInterceptor(object : Interceptor {
                    // Tracking is called in order: onHttpRequest before the call, then
                    // onHttpConnectFailed if proceed fails, or onHttpResponse after the body is
                    // read, all under one track id so the events can be paired.
                    override fun intercept(chain: Interceptor.Chain): Response {
                        var request = chain.request()
                        try {
                            val url = request.url().toString()
                            val requestHeaders = request?.headers()?.toMultimap()
                            val requestMethod = request.method()
                            val startTime = System.currentTimeMillis()
                            val trackId = Tracking.generateTrackId()
                            Tracking.onHttpRequest(trackId, url, requestMethod, requestHeaders, null)
                            var response: Response? = null
                            // SocketTimeoutException is caught before its superclass IOException,
                            // so the boolean argument is true only for timeouts; every branch
                            // rethrows, so the caller still gets the original error.
                            try {
                                response = chain.proceed(request)
                            } catch (e: SocketTimeoutException) {
                                Tracking.onHttpConnectFailed(trackId, url, requestMethod, requestHeaders, null, true, e, System.currentTimeMillis() - startTime)
                                throw e
                            } catch (e: IOException) {
                                Tracking.onHttpConnectFailed(trackId, url, requestMethod, requestHeaders, null, false, e, System.currentTimeMillis() - startTime)
                                throw e
                            } catch (e: Exception) {
                                Tracking.onHttpConnectFailed(trackId, url, requestMethod, requestHeaders, null, false, e, System.currentTimeMillis() - startTime)
                                throw e
                            }
                            // If chain.proceed returns null, the failure is reported and a
                            // NullPointerException is thrown rather than returning nothing.
                            if (response == null) {
                                val exp = NullPointerException("response is null")
                                Tracking.onHttpConnectFailed(trackId, url, requestMethod, requestHeaders, null, false, exp, System.currentTimeMillis() - startTime)
                                throw exp
                            }
                            val responseHeaders = response?.headers()?.toMultimap()
                            // 读取响应体副本用于上报，不消耗原响应流
                            val responseBody = response?.body()?.let {
                                val source = it.source()
                                // Requesting Long.MAX_VALUE bytes loads the whole remaining body
                                // into the buffer, so a large response sits in memory in full, and
                                // it is decoded as UTF-8 whatever its Content-Type says.
                                source.request(Long.MAX_VALUE)
                                val buffer = source.buffer()
                                buffer.clone().readString(Charset.forName("UTF-8"))
                            } ?: ""
                            Tracking.onHttpResponse(trackId, url, requestMethod, requestHeaders, null, response.code(), responseHeaders, responseBody, System.currentTimeMillis() - startTime)
                            return response!!
                        } catch (e: Exception) {
                            Log.e("Http", e.message, e)
                            throw e
                        }
                    }
                })
                .build()
    }

    /**
     * 获取公共请求参数
     */
    fun getCommonParams(): Map<String, String> {
        // A new map is built on each call, so its token and location values reflect the moment of
        // the call.
        val params = hashMapOf<String, String>()
        val sToken = SfPass.getSToken()
        params["KFCST"] = sToken
        params["os"] = "android"
        params["osv"] = DeviceInfo2.getOsVersion()
        // The !! makes this method throw when the version name is null, so no map is returned in
        // that case.
        params["version"] = DeviceInfo2.getVersionName()!!
        params["model"] = Build.BRAND + "," + DeviceInfo2.getDeviceModel()
        params["cuid"] = a_2.a(KFCKnightApplication.getInstance().mContext)
        // The location keys start at "0" so they are present even when no location is known or the
        // coordinates are rejected below.
        params["lat"] = "0"
        params["lng"] = "0"
        params["horaccuracy"] = "0"
        params["speed"] = "0"
        params["lt"] = "0"

        LocationManager.getInstance().lastLocation?.let {
            var lat = it.latitude
            var lng = it.longitude
            // A Double.MIN_VALUE in either coordinate is treated as no fix, so lat and lng stay
            // "0", but radius and speed below are still taken from the same location.
            if (lat != java.lang.Double.MIN_VALUE && lng != java.lang.Double.MIN_VALUE) {
                params["lat"] = lat.toString()
                params["lng"] = lng.toString()
            }
            var horaccuracy = it.radius
            // The speed is divided by 3.6 before it is sent, so a reading of 36 becomes 10.0.
            var speed = it.speed / 3.6f
            Log.e("KnightRxHttpTask", "radius --> $horaccuracy")
            Log.e("KnightRxHttpTask", "speed --> $speed")
            params["horaccuracy"] = horaccuracy.toString()
            params["speed"] = speed.toString()
        }
        return params
    }
}
