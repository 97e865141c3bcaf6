/*
 * Sets up the whole app once, in its main process only, and then follows which activities are
 * alive. onCreate stores the singleton and stops early in any other process. It then initializes
 * push, a persistent service, two crash handlers, toasts, login, preferences, environment, upgrade
 * and location helpers, and finally face recognition and tracking. A lifecycle callback keeps
 * activityCount, the last resumed activity and the current HomeActivity. These drive foreground
 * and background tracking, the delayed upgrade check and the thread pool shutdown.
 */
package com.evrario.kfc.knight

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.support.multidex.MultiDex
import android.util.Log
import cn.jpush.android.api.JPushInterface
import com.baidu.a.a.c.a_2
import com.baidu.mobstat.StatService
import com.evrario.kfc.knight.auth.utils.FaceManager
import com.evrario.kfc.knight.env.Env
import com.evrario.kfc.knight.global.GlobalRouter
import com.evrario.kfc.knight.home.HomeActivity
import com.evrario.kfc.knight.managers.LoginManager
import com.evrario.kfc.knight.managers.ThreadPoolManager
import com.evrario.kfc.knight.track.Tracking
import com.evrario.kfc.knight.upgrade.UpgradeChecker
import com.tencent.bugly.crashreport.CrashReport
import com.pelverix.android.common.crash.handler.NeverCrash
import com.pelverix.android.common.media.photo.Photo
import com.pelverix.android.common.polling.PollingHelper
import com.pelverix.android.common.shadow.ShadowKnife
import com.pelverix.android.common.ui.ext.YMDialog
import com.pelverix.android.common.ui.toast.ToastHelper
import com.pelverix.android.common.ui.toast.kotlin.YMToast
import com.pelverix.android.common.wrapper.kotlin.utils.SharedPreferencesUtils
import com.pelverix.android.foundation.Foundations
import com.pelverix.android.foundation.Paths
import com.pelverix.android.location.full.queued.LocationManager
import com.pelverix.android.pass.restfull.core.Debugger
import com.pelverix.android.pass.restfull.core.SfPass
import com.pelverix.android.pass.restfull.core.SimpleConfig
import java.io.File
import java.lang.ref.WeakReference

class KFCKnightApplication : Application() {

    /**
     * Becomes true only when FaceManager's init callback reports success; nothing here sets it
     * back to false.
     */
    var initFaceSuccess = false

    companion object {
        private var mLocationError = false
        /**
         * Throws a NullPointerException if called before onCreate has run, since instance is only
         * assigned there.
         */
        fun getInstance(): KFCKnightApplication {
            return instance!!
        }

        fun setLocationError(locationError: Boolean) {
            mLocationError = locationError
        }

        /**
         * Process-wide flag; isGrayScale and getGrayScale both return this same value.
         */
        private var mGrayScale = false
        fun isGrayScale(): Boolean = mGrayScale
        fun getGrayScale(): Boolean = mGrayScale
        fun setGrayScale(grayScale: Boolean) {
            mGrayScale = grayScale
        }

        fun isDebugEnable(): Boolean = !Env.isReleaseMode()
        private var instance: KFCKnightApplication? = null
        var isInBeta = false
    }

    /**
     * Both lateinit fields are assigned only in the main process, so reading them in any other
     * process throws UninitializedPropertyAccessException.
     */
    lateinit var mApplication: KFCKnightApplication
    lateinit var mContext: Context

    var sharedPreferencesUtils: SharedPreferencesUtils? = null
    private var topActivityRef: WeakReference<Activity>? = null
    var homeActivity: HomeActivity? = null

    override fun onCreate() {
        super.onCreate()
        // instance is set before the process check, so getInstance works in every process, while
        // everything below runs only in the main one.
        instance = this
        //只在主进程中初始化
        if (!shouldInit()) {
            return
        }

        mContext = this.applicationContext
        mApplication = this

        //Foundations初始化
        Foundations.install(this)
        //拍照用的provider
        Photo.setTakePhotoProviderAuth("${applicationContext.packageName}.photo.provider.photoProvider")

        checkVoice()

        DeviceInfo2.init(this)

        PollingHelper.getInstance().init(this)



        //jpush初始化
        JPushInterface.setDebugMode(true)
        JPushInterface.init(this)

        var appInfo: ApplicationInfo? = null
        try {
            // Meta-data is requested so the crash-report app ID can be read from the manifest
            // below; a missing package aborts startup with an exception.
            appInfo = packageManager.getApplicationInfo(
                    packageName,
                    PackageManager.GET_META_DATA)
        } catch (e: PackageManager.NameNotFoundException) {
            throw RuntimeException("Fail to init sf-pass")
        }
        //常驻服务初始化
        ShadowKnife.init(this@KFCKnightApplication, KfcCoreService::class.java)
        ShadowKnife.startServiceSafely(KfcCoreService::class.java)
        if (appInfo != null) {
            //bugly初始化
            val crashReportStrategy = CrashReport.UserStrategy(applicationContext).apply {
                setCrashHandleCallback(object : CrashReport.CrashHandleCallback() {
                    // Called by the crash-report library when a crash is caught; forwards the
                    // crash details and the current top activity to Tracking and attaches no extra
                    // data.
                    override fun onCrashHandleStart2GetExtraDatas(crashType: Int, errorType: String?, errorMessage: String?, errorStack: String?): ByteArray {
                        Tracking.onCrash(this@KFCKnightApplication.applicationContext, this@KFCKnightApplication.topActivity, crashType, errorType, errorMessage, errorStack)
                        return ByteArray(0)
                    }
                })
            }
            CrashReport.initCrashReport(applicationContext, appInfo.metaData.getString("Bugly_App_ID"), false, crashReportStrategy)
            //NeverCrash初始化
            val crashHandler = com.pelverix.android.common.crash.handler.CrashHandler().apply {
                // useDefaultHandler is off here; CrashFileSaver calls doDefaultHandler itself once
                // its upload succeeds or fails.
                useDefaultHandler = false
                catchLogLines = 1500
                addInterceptor(CrashInfoInterceptor())
                crashFileStrategy = CrashFileSaver(Paths.getInternalAppDataPath() + File.separator + "CrashHandler" + File.separator + "crash_logs" + File.separator)

            }
            NeverCrash.init(applicationContext, crashHandler)
        }

        //百度统计初始化
        StatService.onResume(this@KFCKnightApplication)

        ToastHelper.init(this@KFCKnightApplication)
        YMToast.init(this, 3000)
        //sf-pass初始化
        val config = SimpleConfig.Builder().cuid(
                a_2.a(this@KFCKnightApplication)
        ).build()
        SfPass.init(mApplication, config, Env.isReleaseMode())
        // Overwrites the library's password-change and logout paths, after SfPass.init has run.
        changeApiPath()
        Debugger.logEnabled = false
        // Preferences are stored under the name KFC_KNIGHT.
        sharedPreferencesUtils = SharedPreferencesUtils(mContext, "KFC_KNIGHT")
        Env.load(this@KFCKnightApplication)
        UpgradeChecker.init()
        // Location debug mode follows the same non-release check as isDebugEnable.
        LocationManager.getInstance().init(this, !Env.isReleaseMode())
        LocationManager.setLocateTimeOut(5000L)
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // Remembers the HomeActivity so other code can reach it through homeActivity.
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (activity is HomeActivity) {
                    homeActivity = activity
                }
                Tracking.onPageStartLoading(activity, null)
            }

            override fun onActivityDestroyed(activity: Activity) {
                if (activity is HomeActivity) {
                    homeActivity = null
                    // When HomeActivity is destroyed and no activity is still started, the app
                    // counts as exiting: tracking records it and the shared thread pool is shut
                    // down.
                    if (activityCount <= 0) {
                        Tracking.onAppExit()
                        ThreadPoolManager.instance.shutDown()
                    }
                }
                Tracking.onPageDestroy(activity, null)
            }

            override fun onActivityPaused(activity: Activity) {
                Tracking.onPageDisappear(activity, null)
            }

            override fun onActivityResumed(activity: Activity) {
                // Kept weakly so a finished activity can still be garbage collected; topActivity
                // then returns null.
                topActivityRef = WeakReference(activity)
                if (activity is HomeActivity) {
                    activityCount
                }
                // Started always comes before resumed, so a count of 1 here means this is the only
                // started activity, for example the first screen after launch or after a return
                // from background. The upgrade check is then posted to the main looper 1000 ms
                // later, and any exception from it is ignored.
                if (activityCount == 1) {
                    val handler = Handler(Looper.getMainLooper())
                    handler.postDelayed({
                        try {
                            UpgradeChecker.checkUpgrade(activity)
                        } catch (e: Exception) {
                        }
                    }, 1000)
                }
                Tracking.onPageAppear(activity, null)
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            // A count of 0 before incrementing marks the switch from background to foreground: the
            // login token is checked and foreground is tracked.
            override fun onActivityStarted(activity: Activity) {
                if (activityCount == 0) {
                    LoginManager.getInstance(mApplication).tokenExist()
                    Tracking.onApplicationInForeground(getInstance())
                    Tracking.onAppForeground()
                }
                activityCount += 1
            }

            override fun onActivityStopped(activity: Activity) {
                // Example: going from A to B, B starts (count 2) before A stops (count 1), so only
                // the last stop reaches 0 and reports background.
                activityCount -= 1
                if (activityCount <= 0) {
                    Tracking.onApplicationInBackground(getInstance())
                    Tracking.onAppBackground()
                }
            }
        })
        YMDialog.init(this, R.color.kfc_red, R.drawable.red_cursor)
        Log.e("applica", "registerend")
        // Face recognition is initialized only on non-x86 devices, so initFaceSuccess stays false
        // on x86.
        if (!Env.isX86()) {
            FaceManager.initializeResId()
            FaceManager.init(this) {
                if (it)
                    initFaceSuccess = true
            }
        }
        Tracking.init(this)
        GlobalRouter.init()
        Tracking.onAppStart()
    }

    private fun changeApiPath() {
        com.pelverix.android.pass.restfull.core.ServicePath.MODIFY_PWD = "/rider/api/modifypassword"
        com.pelverix.android.pass.restfull.core.logout.LogoutTask.PATH_LOGOUT = "/rider/api/logout"
    }


    /**
     * Returns the last resumed activity, or null if none has resumed yet or it has been collected.
     */
    val topActivity: Activity? get() {
        if (topActivityRef != null) {
            return topActivityRef?.get()
        }
        return null
    }

    /**
     * Number of started but not yet stopped activities; incremented in onActivityStarted and
     * decremented in onActivityStopped.
     */
    var activityCount = 0

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex is installed here, before onCreate, so classes outside the primary dex can be
        // loaded during initialization.
        MultiDex.install(this)
    }


    override fun onLowMemory() {
        super.onLowMemory()

    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)

    }

    /**
     * Looks for this pid among the running processes; it counts as the main process only when its
     * name equals the package name, so any extra process returns false and skips initialization.
     */
    private fun shouldInit(): Boolean {
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processInfos = am.runningAppProcesses
        val packageName = this.packageName
        val myPid = Process.myPid()
        for (info in processInfos) {
            if (info.pid == myPid && packageName == info.processName) {
                return true
            }
        }
        return false
    }

    /**
     * 设置音频模式并保证媒体音量不低于一半
     */
    private fun checkVoice() {
        // Runs only when the BASE_VOICE build flag is set; it switches the audio mode to in-call
        // and the ringer to normal before checking volume.
        if (BuildConfig.BASE_VOICE) {
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            var systemVolume = -1
            val maxVolume: Int
            audioManager.mode = AudioManager.MODE_IN_CALL
            audioManager.ringerMode = AudioManager.RINGER_MODE_NORMAL

            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            // Example: with a maximum of 15, half rounds to 8, so a volume of 5 is raised to 8
            // while 9 is left as it is.
            if (systemVolume < Math.round(maxVolume * 0.5f)) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(maxVolume * 0.5f), AudioManager.FLAG_PLAY_SOUND)

            }
        }
    }
}
