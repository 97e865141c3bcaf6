/*
 * Decides where the app goes at launch. A relaunch that only brings the existing task to the front
 * is ignored. Otherwise the crash report service is started with this process id. If SfPass
 * reports a session and a stored rider record decrypts to non-empty text, that text is parsed into
 * RiderInfo and passed to RiderManager. When that succeeds, the home screen opens and three
 * polling managers start. Every other path leads to the login screen, and the activity finishes
 * itself on every path.
 */
package com.evrario.kfc.knight.login

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.google.gson.Gson
import com.evrario.kfc.knight.CrashReportService
import com.evrario.kfc.knight.KFCKnightApplication
import com.evrario.kfc.knight.divide.DivideManager
import com.evrario.kfc.knight.home.HomeActivity
import com.evrario.kfc.knight.home.takephoto.OrderTakePhotoManager
import com.evrario.kfc.knight.managers.LoginManager
import com.evrario.kfc.knight.managers.NewMessageManager
import com.evrario.kfc.knight.managers.RiderManager
import com.evrario.kfc.knight.model.RiderInfo
import com.evrario.kfc.knight.util.AesCipher
import com.pelverix.android.common.wrapper.kotlin.utils.SharedPreferencesUtils
import com.pelverix.android.pass.restfull.core.SfPass

/**
 * 应用程序启动页
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent

        // When the launcher brings an already running task forward, the intent carries this flag;
        // finishing at once keeps the splash from running the login flow again on top of the
        // existing stack.
        if ((intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            //带有FLAG_ACTIVITY_BROUGHT_TO_FRONT标志时不处理任何逻辑
            //执行finish操作关闭Activity
            finish()
            return
        }

        try {
            //启动崩溃监控服务
            val serviceIntent = Intent(this@SplashActivity, CrashReportService::class.java)
            // The service receives this process's id under the "pid" extra.
            serviceIntent.putExtra("pid", android.os.Process.myPid())
            startService(serviceIntent)
        } catch (e: Exception) {}

        if (SfPass.isLogin()) {
            //已登录
            val riderInfo = getPersistRiderInfo()
            // A null or empty result from decryption is treated as no saved rider, even though the
            // SfPass session exists.
            if (riderInfo.isNullOrEmpty()) {
                //没有本地信息则跳转到登录页面
                LoginActivity.navigateLogin(this)
            } else {
                //登录信息管理
                LoginManager.getInstance(KFCKnightApplication.getInstance()).initCookies()
                //骑手信息初始化成功则跳转到首页并启动对应的Manager
                //否则跳转到登录页面继续登录
                val manager = RiderManager.getInstance()
                // This shadows the outer String with the parsed object; later lines use the
                // RiderInfo.
                val riderInfo = Gson().fromJson(riderInfo, RiderInfo::class.java)
                val success = manager.initRiderInfo(riderInfo)
                // Home is opened before the polling managers start, and polling starts only when
                // RiderManager accepted the record.
                if (success) {
                    HomeActivity.startHomeActivity(this)
                    //消息轮询
                    NewMessageManager.getInstance().startPolling()
                    //DivideManager轮询
                    DivideManager.startPolling()
                    //开启拍照任务管理器的轮询
                    OrderTakePhotoManager.getInstance().startPolling()
                } else {
                    // The message tells the user that storing the rider info failed and asks them
                    // to log in again.
                    LoginActivity.navigateLogin(this, "存储骑手信息失败，请重新登录")
                }
            }
        } else {
            LoginActivity.navigateLogin(this)
        }
        // Every branch that does not return early routes somewhere first, so the splash never
        // stays in the back stack.
        this@SplashActivity.finish()

    }

    private fun getPersistRiderInfo(): String? {
        val sharedPreferencesUtils = SharedPreferencesUtils(this@SplashActivity, "KFC_KNIGHT")
        val riderInfo = sharedPreferencesUtils.getString("rider_info", null)
        // A missing entry is passed to decrypt as an empty string rather than null.
        return AesCipher.decrypt("12345678123456781234567812345678", riderInfo ?: "")
    }
}
