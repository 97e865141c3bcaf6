/*
 * Connects the app to the X23Facade analytics library and turns rider, location, HTTP, page and
 * crash events into records for it. init must run first: it creates the shared-preferences store
 * and the "x23-switch" config subscriber, initializes X23Facade with a brand, environment and
 * device-id session, then passes that one subscriber to each X23 tracker object. The daily start
 * event and the three one-shot location events are each built on a new thread, which first checks
 * the subscriber's main switch and per-type switch. The other lifecycle, location-stream, HTTP,
 * page and exposure hooks only forward their arguments to the matching X23 tracker.
 */
package com.evrario.kfc.knight.track

import android.app.Activity
import android.app.Application
import android.app.Fragment
import android.content.Context
import android.util.Log
import com.amap.api.location.AMapLocation
import com.evrario.kfc.knight.DeviceInfo2
import com.evrario.kfc.knight.managers.RiderManager
import com.evrario.kfc.knight.model.RiderInfo
import com.evrario.kfc.knight.model.RiderOrgInfo
import com.pelverix.android.common.http.Debugger
import com.pelverix.android.common.wrapper.kotlin.utils.SharedPreferencesUtils
import com.pelverix.android.conf.subscription.BlockedConfigSubscriber
import com.pelverix.android.location.full.queued.Location
import com.pelverix.android.location.full.queued.LocationErrorEnum
import com.pelverix.android.pass.restfull.core.utils.EncryptUtil
import com.pelverix.android.stat.performance.monitoring.Cpu
import com.pelverix.android.stat.performance.monitoring.Memory
import com.pelverix.android.stat.performance.monitoring.Monitor
import com.pelverix.android.x23.conf.subscription.X23SwitchConfigSubscriber
import com.pelverix.x23lib.SessionConfig
import com.pelverix.x23lib.X23Facade
import com.pelverix.x23lib.model.EnvType
import com.pelverix.x23lib.model.X23F0Model
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONObject

@Suppress("unused", "MemberVisibilityCanBePrivate")
class Tracking {

    /**
     * The class has no instance state; every member lives in this companion object, so callers use
     * Tracking.init(...) and the other methods statically.
     */
    companion object {
        private const val TAG = "Tracking-X23"
        private const val SP_NAME_X23 = "sp_x23"
        /**
         * onGetStarted appends "_" and the encrypted rider id to this prefix, so each rider on the
         * device gets a separate last-logged timestamp.
         */
        private const val SP_KEY_X23_LAST_DAY_LOG_TIMESTAMP_PREFIX = "X23_LAST_DAY_LOG_TIMESTAMP"

        /**
         * X23配置的动态订阅器
         */
        private const val X23_SWITCH_CONF_NAME = "x23-switch"
        /**
         * getX23SwitchConfSubscriptionUrl appends this path to a host string to form the
         * subscription URL.
         */
        private const val X23_SWITCH_CONF_PATH = "/ruleConfig/jsonFile/d3DataCollection.json"

        /**
         * Assigned only in init; onGetStarted reads it, and a call made before init throws inside
         * that thread, where the thread's handler logs it.
         */
        private lateinit var mSharedPreferencesUtils: SharedPreferencesUtils

        /**
         * One subscriber is shared by this object and every X23 tracker that init sets up. Each
         * event gated here reads it, so it must be assigned before any of those events fire.
         */
        lateinit var x23SwitchConfigSubscriber: X23SwitchConfigSubscriber

        /**
         * The order matters: the subscriber must exist before X23Facade and the trackers, because
         * each tracker receives it. Everything runs inside one try, so an exception partway
         * through only logs, and the trackers after the failing step stay uninitialized.
         */
        fun init(application: Application) {
            try {
                mSharedPreferencesUtils = SharedPreferencesUtils(application.applicationContext, SP_NAME_X23)
                Debugger.logEnabled = false
                // 初始化配置订阅器
                x23SwitchConfigSubscriber = X23SwitchConfigSubscriber(
                    application.applicationContext
                    , X23_SWITCH_CONF_NAME
                    , getX23SwitchConfSubscriptionUrl()
                    , 900 * 1000L
                    , BlockedConfigSubscriber.Method.GET
                    , null
                    , null
                )
                x23SwitchConfigSubscriber.invalidate()
                // The session config carries only the device id; rider phone, user code and city
                // are set later through onUpdateRiderInfo and onUpdateRiderCompleteInfo.
                val config = SessionConfig.Builder()
                    .setDeviceId(DeviceInfo2.getDeviceId())
                    .build()
                //初始化数数埋点
                X23Facade.init(application, getX23Brand(), getX23EnvType(), config)

                // 初始化后台持续定位
                X23ContinuousLocationTracking.init(application.applicationContext, x23SwitchConfigSubscriber)

                // 初始化HTTP
                X23HttpTracking.init(application.applicationContext, x23SwitchConfigSubscriber)

                // 初始化页面生命周期
                X23PageLifecycleTracking.init(application.applicationContext, x23SwitchConfigSubscriber)

                // 初始化页面曝光
                X23ExposureEventTracking.init(application.applicationContext, x23SwitchConfigSubscriber)

                //初始化APP生命周期
                X23AppLifecycleTracking.init(application.applicationContext, x23SwitchConfigSubscriber)

                //初始化Activity生命周期
                X23ActivityLifecycleTracking.init(application.applicationContext, x23SwitchConfigSubscriber)

            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            }
        }

        /**
         * 获取数数BRAND
         */
        private fun getX23Brand(): String {
            // The package name is a literal that contains "kfc", so the first branch matches and
            // the brand is "D3-RIDER-KFC". A name containing both "kfc" and "pizzahut" would also
            // get the KFC brand, because the branches are checked in order.
            val packageName = "com.evrario.kfc.knight"
            return when {
                packageName.contains("kfc") -> "D3-RIDER-KFC"
                packageName.contains("pizzahut") -> "D3-RIDER-PH"
                else -> "D3-RIDER-KFC"
            }
        }

        /**
         * 获取X23环境
         */
        private fun getX23EnvType(): EnvType {
            val env = "prd"
            // With env fixed at "prd", the when selects X23Env_RELEASE. Note that "pre" maps to
            // X23Env_PROD while "prod" and "prd" map to X23Env_RELEASE, and any unlisted value
            // falls back to X23Env_UAT.
            return when (env.toLowerCase(Locale.CHINA)) {
                "sit" -> EnvType.X23Env_DEV
                "uat" -> EnvType.X23Env_QA
                "prod" -> EnvType.X23Env_RELEASE
                "pre" -> EnvType.X23Env_PROD
                "prd" -> EnvType.X23Env_RELEASE

                else -> EnvType.X23Env_UAT
            }
        }

        /**
         * 根据环境不同，获取数数订阅URL
         */
        private fun getX23SwitchConfSubscriptionUrl(): String {
            val env = "prd"
            // "prd" falls in the first group, so the subscription URL is that fixed host followed
            // by X23_SWITCH_CONF_PATH.
            return when (env.toLowerCase(Locale.CHINA)) {
                "prd", "prod", "pre" -> "https://res.brand.example$X23_SWITCH_CONF_PATH"

                else -> {
                    val packageName = "com.evrario.kfc.knight"
                    when {
                        packageName.contains("kfc") -> "null$X23_SWITCH_CONF_PATH"
                        packageName.contains("pizzahut") -> "null$X23_SWITCH_CONF_PATH"

                        else -> "null$X23_SWITCH_CONF_PATH"
                    }
                }
            }
        }

        /**
         * A null info does nothing. The raw phone number goes to updatePhoneNo, while the ext JSON
         * stores only the output of X23Facade.encryptPhone. The ext values are stringified:
         * numeric and enum-like fields use toString, and isNew becomes "1" or "0". The whole
         * object is stored as one string under "riderInfo". If any step throws, the steps after it
         * are skipped and the error is logged.
         */
        fun onUpdateRiderInfo(info: RiderInfo?) {
            info?.run {
                try {
                    X23Facade.updatePhoneNo(info.rider_phone)
                    X23Facade.updateUserCode(info.rider_id)
                    val ext = JSONObject()
                    ext.put("rider_id", info.rider_id)
                    ext.put("rider_phone", X23Facade.encryptPhone(info.rider_phone))
                    ext.put("work_type", info.work_type.toString())
                    ext.put("work_status", info.work_status.toString())
                    ext.put("rest_time", info.rest_time)
                    ext.put("in_shop", info.in_shop.toString())
                    ext.put("rider_rank", info.rider_rank.toString())
                    ext.put("rider_work_type", info.rider_work_type.toString())
                    ext.put("is_new", if (info.isNew) "1" else "0")
                    X23Facade.putExt("riderInfo", ext.toString())
                } catch (e: Exception) {
                    Log.e(TAG, e.message, e)
                }
            }
        }

        /**
         * Only the city id is forwarded, as its string form; a null info does nothing.
         */
        fun onUpdateRiderCompleteInfo(info: RiderOrgInfo?) {
            info?.run {
                try {
                    X23Facade.updateCity(info.cityid.toString())
                } catch (e: Exception) {
                    Log.e(TAG, e.message, e)
                }
            }
        }
        /**
         * DELIVERY_STATUS
         */
        const val DELIVERY_STATUS_ARRIVE_SHOP = 1
        const val DELIVERY_STATUS_START_DELIVERY = 2
        const val DELIVERY_STATUS_COMPLETE_ORDER = 3

        /**
         * X23_TYPE
         */
        private const val X23_TYPE_GET_STARTED = "0"
        /**
         * One type code, "50", gates all three once-location events (start, success and fail), so
         * toggling it remotely switches them on or off together.
         */
        private const val X23_TYPE_GET_ONCE_LOCATION = "50"


        /**
         * Logs an X23F0Model at most once per rider per calendar day, on a background thread so
         * the caller is not blocked. With no current rider, the key is built from the encrypted
         * empty string, so all rider-less calls share one key. The timestamp is saved only after
         * logModel and flush return, so an exception before putLong leaves the key unchanged and
         * the next call tries again.
         */
        fun onGetStarted() {
            val thread = Thread(Runnable {
                if (!x23SwitchConfigSubscriber.isMainEnable()) {
                    return@Runnable
                } else if (!x23SwitchConfigSubscriber.isTypeEnable(X23_TYPE_GET_STARTED)) {
                    return@Runnable
                }
                val info: RiderInfo? = RiderManager.getInstance().riderInfo
                val riderId = info?.rider_id ?: ""
                val key = "${SP_KEY_X23_LAST_DAY_LOG_TIMESTAMP_PREFIX}_${EncryptUtil.getEncrypt(riderId)}"
                // A default of -1 means this key has never been written, which forces a log on the
                // first run.
                val lastLogTime = mSharedPreferencesUtils.getLong(key, -1L)
                // Example: if the last log was at 23:50 yesterday, isAtSameDay is false and the
                // event is logged again today; if it was at 08:00 today, nothing happens.
                if (lastLogTime <= 0 || !isAtSameDay(lastLogTime)) {
                    X23Facade.logModel(X23F0Model(), null)
                    // Flushing right away sends the daily event at once, unlike the once-location
                    // events, which only call logModel.
                    X23Facade.flush()
                    mSharedPreferencesUtils.putLong(key, System.currentTimeMillis())
                }
            })
            thread.name = "x23_thread_onGetStarted"
            // Any exception thrown inside the runnable, including from an uninitialized lateinit,
            // ends only this thread and is logged with the thread name.
            thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { thread, e ->
                Log.e(TAG, "[${thread.name}] - ${e.message}", e)
            }
            thread.start()
        }

        /**
         * Both times are read with the device's default Calendar, so "same day" follows local
         * time. For example, 23:59 and 00:01 of the next day give false even though they are two
         * minutes apart.
         */
        internal fun isAtSameDay(timeMillis: Long): Boolean {
            val cal1 = Calendar.getInstance()
            cal1.time = Date(timeMillis)
            val cal2 = Calendar.getInstance()
            cal2.time = Date()
            return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                    cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                    cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH)
        }

        fun generateTrackId(): String {
            return X23Facade.generateUUID()
        }

        /**
         * The trackId becomes model.sid. Passing the same id (for example from generateTrackId) to
         * the start, success and fail calls links those records together. This call sets s to "0"
         * and carries no cost or location.
         */
        fun onOnceLocateStart(
            trackId: String,
            deliveryStatus: Int,
            shopId: String?,
            orderId: String?,
            orderStatus: String?,
            isEnterPrise: Boolean
        ) {
            val thread = Thread(Runnable {
                if (!x23SwitchConfigSubscriber.isMainEnable()) {
                    return@Runnable
                } else if (!x23SwitchConfigSubscriber.isTypeEnable(X23_TYPE_GET_ONCE_LOCATION)) {
                    return@Runnable
                }
                val model = X23OnceLocationModel_D3()
                model.sid = trackId
                model.s = "0"
                model.ext = generateOnceLocationExt(deliveryStatus, orderId, orderStatus, shopId, isEnterPrise)
                X23Facade.logModel(model, null)
            })
            thread.name = "x23_thread_onOnceLocateStart"
            thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { thread, e ->
                Log.e(TAG, "[${thread.name}] - ${e.message}", e)
            }
            thread.start()
        }

        /**
         * Same gating and threading as onOnceLocateStart. Here s is "1", ts is the caller-measured
         * cost in milliseconds, and c receives latitude, longitude, speed, timestamp and accuracy
         * from the Location.
         */
        fun onOnceLocateSuccess(
            trackId: String,
            deliveryStatus: Int,
            shopId: String?,
            orderId: String?,
            orderStatus: String?,
            costMillis: Long,
            location: Location,
            isEnterPrise: Boolean
        ) {
            val thread = Thread(Runnable {
                if (!x23SwitchConfigSubscriber.isMainEnable()) {
                    return@Runnable
                } else if (!x23SwitchConfigSubscriber.isTypeEnable(X23_TYPE_GET_ONCE_LOCATION)) {
                    return@Runnable
                }
                val model = X23OnceLocationModel_D3()
                model.sid = trackId
                model.s = "1"
                model.ts = costMillis
                model.c = mapOf(
                    "latitude" to location.latitude,
                    "longitude" to location.longitude,
                    "speed" to location.speed,
                    "timestamp" to location.timeMills,
                    "accuracy" to location.accuracy
                )
                model.ext = generateOnceLocationExt(deliveryStatus, orderId, orderStatus, shopId, isEnterPrise)
                X23Facade.logModel(model, null)
            })
            thread.name = "x23_thread_onOnceLocateSuccess"
            thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { thread, e ->
                Log.e(TAG, "[${thread.name}] - ${e.message}", e)
            }
            thread.start()
        }

        /**
         * origin decides the code written to m. For an AMapLocation, m is its errorCode as a
         * string. For a LocationErrorEnum, LOCATE_TIMEOUT gives "1003" and every other value keeps
         * the default. For null or any other type, m is left unset. The status s is "2" and ts
         * holds the cost.
         */
        fun onOnceLocateFail(
            trackId: String,
            deliveryStatus: Int,
            shopId: String?,
            orderId: String?,
            orderStatus: String?,
            costMillis: Long,
            origin: Any?,
            isEnterPrise: Boolean
        ) {
            val thread = Thread(Runnable {
                if (!x23SwitchConfigSubscriber.isMainEnable()) {
                    return@Runnable
                } else if (!x23SwitchConfigSubscriber.isTypeEnable(X23_TYPE_GET_ONCE_LOCATION)) {
                    return@Runnable
                }
                val model = X23OnceLocationModel_D3()
                model.sid = trackId
                model.s = "2"
                model.ts = costMillis
                origin?.run {
                    if (this is AMapLocation) {
                        model.m = this.errorCode.toString()
                    } else if (this is LocationErrorEnum) {
                        model.m = "10000" // 未知错误code
                        when (this) {
                            LocationErrorEnum.LOCATE_TIMEOUT -> model.m = "1003"
                            else -> {}
                        }
                    }
                }
                model.ext = generateOnceLocationExt(deliveryStatus, orderId, orderStatus, shopId, isEnterPrise)
                X23Facade.logModel(model, null)
            })
            thread.name = "x23_thread_onOnceLocateFail"
            thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { thread, e ->
                Log.e(TAG, "[${thread.name}] - ${e.message}", e)
            }
            thread.start()
        }

        /**
         * Builds the shared ext map for the three once-location events. A null orderId or
         * orderStatus is left out, while shopInfo is always present, as an empty map when shopId
         * is null. Example: (2, null, "5", "S1", true) gives delivery_status=2, orderstatus="5",
         * shopInfo={shopId="S1"} and is_enterprise=1.
         */
        internal fun generateOnceLocationExt(
            deliveryStatus: Int,
            orderId: String?,
            orderStatus: String?,
            shopId: String?,
            isEnterPrise: Boolean
        ): Map<String, Any> {
            val ext = HashMap<String, Any>()
            ext["delivery_status"] = deliveryStatus
            orderId?.run {
                ext["orderId"] = orderId
            }
            orderStatus?.run {
                ext["orderstatus"] = orderStatus
            }
            val shopInfoMap = HashMap<String, Any>()
            shopId?.run {
                shopInfoMap["shopId"] = shopId
            }
            ext["shopInfo"] = shopInfoMap
            if (isEnterPrise) {
                ext["is_enterprise"] = 1
            } else {
                ext["is_enterprise"] = 0
            }
            return ext
        }

        /**
         * This method and the four after it forward to X23ContinuousLocationTracking, which init
         * configured with the shared subscriber.
         */
        fun onUserLogin() {
            X23ContinuousLocationTracking.onUserLogin()
        }

        fun onStartContinuousLocation() {
            X23ContinuousLocationTracking.onStartContinuousLocation()
        }

        fun onStopContinuousLocation() {
            X23ContinuousLocationTracking.onStopContinuousLocation()
        }

        fun onReceiveLocation(location: Location?) {
            X23ContinuousLocationTracking.onReceiveLocation(location)
        }

        fun onReceiveLocationError(type: LocationErrorEnum, s: String?, origin: Any?) {
            X23ContinuousLocationTracking.onReceiveLocationError(type, s, origin)
        }

        /**
         * The caller supplies the trackId so that onHttpRequest, onHttpConnectFailed and
         * onHttpResponse for one call can share an id; all three forward unchanged to
         * X23HttpTracking.
         */
        fun onHttpRequest(
            trackId: String,
            url: String,
            method: String,
            requestHeaders: Map<String, List<String>>?,
            requestBody: String?
        ) {
            X23HttpTracking.onRequest(
                trackId,
                url,
                method,
                requestHeaders,
                requestBody
            )
        }

        fun onHttpConnectFailed(
            trackId: String,
            url: String,
            method: String,
            requestHeaders: Map<String, List<String>>?,
            requestBody: String?,
            isTimeout: Boolean,
            e: Exception?,
            costMillis: Long
        ) {
            X23HttpTracking.onConnectFailed(
                trackId,
                url,
                method,
                requestHeaders,
                requestBody,
                isTimeout,
                e,
                costMillis
            )
        }

        fun onHttpResponse(
            trackId: String,
            url: String,
            method: String,
            requestHeaders: Map<String, List<String>>?,
            requestBody: String?,
            statusCode: Int,
            responseHeaders: Map<String, List<String>>?,
            responseBody: String?,
            costMillis: Long
        ) {
            X23HttpTracking.onResponse(
                trackId,
                url,
                method,
                requestHeaders,
                requestBody,
                statusCode,
                responseHeaders,
                responseBody,
                costMillis
            )
        }

        /**
         * Runs synchronously on the caller's thread and checks no subscriber switch, unlike the
         * other events built here. Each crash gets a fresh sid. A null message becomes "", but
         * null errorType or crashName are stored as the text "null" through toString. When
         * activity is null, the class_name and page_name fields are skipped.
         */
        fun onCrash(
            context: Context,
            activity: Activity?,
            crashType: Int,
            errorType: String?,
            crashName: String?,
            message: String?
        ) {
            try {
                val model = X23CrashModel()
                model.sid = generateTrackId()
                model.m = message ?: ""
                model.set("crashType", crashType.toString())
                model.set("errorType", errorType.toString())
                model.set("crash_name", crashName.toString())
                model.set("crash_reason", crashName.toString())
                activity?.run {
                    model.set("class_name", activity.javaClass.simpleName)
                    model.set("page_name", activity.javaClass.simpleName)
                }
                // Memory and CPU are read at crash time from the given context; the CPU entry is
                // added only when Cpu().stat returns a map, and then only its "appCpuUsage" value.
                model.set("memory", Memory().stat(context))
                val cpuInfo = Cpu().stat(context)
                cpuInfo?.run {
                    model.set("cpu", cpuInfo["appCpuUsage"])
                }
                (Monitor.instance.get("battery") as Map<*, *>?)?.run {
                    // Monitor's "battery" entry is cast to a nullable map. When it is absent, no
                    // battery field is set; when it is present, only its "level" value is
                    // recorded. A non-map value throws and is caught by the outer catch.
                    model.set("battery", get("level"))
                }
                X23Facade.logModel(model, null)
                X23Facade.flush()
            } catch (e: Exception) {
                try {
                    Log.e(TAG, e.message, e)
                } catch (e: Exception) {
                    Log.e(TAG, e.message, e)
                    return
                }
            }

            // This flush runs whether or not the try block above completed.
            try {
                X23Facade.flush()
            } catch (e: Exception) {
                Log.e(TAG, e.message, e)
            }
        }

        /**
         * force defaults to false and is passed through unchanged; this method and the three after
         * it differ only in which X23PageLifecycleTracking method they call.
         */
        fun onPageStartLoading(activity: Activity?, fragment: Fragment?, force: Boolean = false) {
            X23PageLifecycleTracking.onPageStartLoading(activity, fragment, force)
        }

        fun onPageAppear(activity: Activity?, fragment: Fragment?, force: Boolean = false) {
            X23PageLifecycleTracking.onPageAppear(activity, fragment, force)
        }

        fun onPageDisappear(activity: Activity?, fragment: Fragment?, force: Boolean = false) {
            X23PageLifecycleTracking.onPageDisappear(activity, fragment, force)
        }

        fun onPageDestroy(activity: Activity?, fragment: Fragment?, force: Boolean = false) {
            X23PageLifecycleTracking.onPageDestroy(activity, fragment, force)
        }

        /**
         * The foreground and background hooks forward the Application to X23PageLifecycleTracking;
         * separate onAppForeground and onAppBackground hooks below report to
         * X23AppLifecycleTracking instead.
         */
        fun onApplicationInForeground(application: Application) {
            X23PageLifecycleTracking.onApplicationInForeground(application)
        }

        fun onApplicationInBackground(application: Application) {
            X23PageLifecycleTracking.onApplicationInBackground(application)
        }

        /**
         * Exposures and general events share the ExposureEventTrackingModel type, and both are
         * handled by X23ExposureEventTracking.
         */
        fun onExposure(model: ExposureEventTrackingModel) {
            X23ExposureEventTracking.onExposure(model)
        }

        fun onEvent(model: ExposureEventTrackingModel) {
            X23ExposureEventTracking.onEvent(model)
        }

        /**
         * These four app lifecycle hooks take no arguments and only call the matching
         * X23AppLifecycleTracking method.
         */
        fun onAppStart() {
            X23AppLifecycleTracking.onStart()
        }

        fun onAppExit() {
            X23AppLifecycleTracking.onExit()
        }

        fun onAppForeground() {
            X23AppLifecycleTracking.onForeground()
        }

        fun onAppBackground() {
            X23AppLifecycleTracking.onBackground()
        }

        /**
         * The page state and name go unchanged to X23ActivityLifecycleTracking.onLifecycle.
         */
        fun onPageState(loadState: X23ActivityLifecycleTracking.PageLifecycle, pageName: String) {
            X23ActivityLifecycleTracking.onLifecycle(loadState, pageName)
        }

    }

}
