/*
 * Shows an upgrade dialog for an Upgrade passed in as a parcelable extra, and moves the dialog
 * between its download, progress, error and install states as download broadcasts arrive.
 * navigateToUpgradeActivity is the entry point that packs the model under DATA. onCreate reads
 * that extra and registers the receiver, and onResume builds and shows the dialog once. The
 * dialog's buttons call back into cancel, doDownload, doBackground and doInstall, and the receiver
 * is unregistered in onDestroy.
 */
package com.pelverix.android.common.upgrade.ui.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.AppCompatActivity
import android.view.animation.AnimationUtils

import com.pelverix.android.common.upgrade.AppUpgrader
import com.pelverix.android.common.upgrade.R
import com.pelverix.android.common.upgrade.network.model.Upgrade
import com.pelverix.android.common.upgrade.ui.UIProxy

/**
 * 升级界面
 */
class UpgradeActivity : AppCompatActivity() {

    /**
     * Makes onResume create and show the dialog only on the first resume, not again each time the
     * activity comes back to the front.
     */
    private var isInited = false

    private lateinit var upgrade: Upgrade

    private var upgradeAlertDialog: HasContentUpgradeDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The `!!` makes a missing DATA extra throw here, and navigateToUpgradeActivity always
        // puts one in.
        upgrade = this.intent.getParcelableExtra<Upgrade>(DATA)!!

        // 无界面

        val intentFilter = IntentFilter()
        intentFilter.addAction("UPDATE_DOWNLOAD_PROGRESS")
        intentFilter.addAction("DOWNLOAD_FAIL")
        intentFilter.addAction("DOWNLOAD_SUCCESS")
        intentFilter.addAction("DOWNLOAD_RETRY")
        // Registered in onCreate and paired with unregisterReceiver in onDestroy, so the dialog
        // gets updates for the activity's whole lifetime.
        registerReceiver(broadCastReceiver, intentFilter)
    }

    override fun onResume() {
        super.onResume()

        if (isInited) return
        isInited = true

        testShowUpgradeAlertDialog()
    }

    private fun testShowUpgradeAlertDialog() {

        if (upgradeAlertDialog == null) {
            // Each callback is handed the dialog, but the handlers below ignore that argument and
            // work on this field.
            upgradeAlertDialog = HasContentUpgradeDialog(
                this@UpgradeActivity,
                upgrade, ::cancel, ::doDownload,
                ::doBackground, ::doInstall
            )
        }

        // 下载前
        upgradeAlertDialog?.also { dialog ->
            dialog.showToDownload()
            dialog.show()
        }
    }

    private val mHandler: Handler = @SuppressLint("HandlerLeak")
    /**
     * handleMessage only delegates, so this handler serves only for postDelayed.
     */
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
        }
    }

    /**
     * 取消升级
     */
    private fun cancel(dialog: Dialog) {

        UIProxy.cancelUpgrade()

        // Dismiss first, then finish after the hide animation's duration, so the dialog's exit
        // animation can play before the activity closes.
        upgradeAlertDialog?.dismiss()

        // 加个延迟消失动画
        mHandler.postDelayed({ finish() }, AnimationUtils.loadAnimation(
            this@UpgradeActivity,
            R.anim.lib_upgrade_bottom_in_out_hide
        ).duration.toLong())
    }

    /**
     * 下载
     */
    private fun doDownload(dialog: Dialog) {
        // Download state shows up in the dialog only through the broadcasts that broadCastReceiver
        // handles.
        AppUpgrader.doDownloadApk(this@UpgradeActivity, upgrade)
    }

    /**
     * 后台运行
     */
    private fun doBackground(dialog: Dialog) {

        // Same delayed finish as cancel, but UIProxy.cancelUpgrade is not called.
        upgradeAlertDialog?.dismiss()

        // 加个延迟消失动画
        mHandler.postDelayed({ finish() }, AnimationUtils.loadAnimation(
            this@UpgradeActivity,
            R.anim.lib_upgrade_bottom_in_out_hide
        ).duration.toLong())
    }

    /**
     * 安装
     */
    private fun doInstall(dialog: Dialog) {
        val openIntent = AppUpgrader.getInstallIntent(
            this@UpgradeActivity,
            upgrade
        )
        startActivity(openIntent)
    }

    private val broadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "DOWNLOAD_SUCCESS" -> { // 下载成功
                    upgradeAlertDialog?.showToInstall()
                }
                "DOWNLOAD_FAIL" -> { // 下载失败
                    upgradeAlertDialog?.showDownloadError()
                }
                "DOWNLOAD_RETRY" -> { // 下载重试中
                    // A retry resets the shown progress to 0.
                    upgradeAlertDialog?.showDownloading(0)
                }
                "UPDATE_DOWNLOAD_PROGRESS" -> { // 下载进度更新
                    // A missing progress extra falls back to 0.
                    val progress = intent.getIntExtra("DOWNLOAD_PROGRESS", 0)
                    upgradeAlertDialog?.showDownloading(progress)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(broadCastReceiver)
    }

    companion object {

        const val DATA = "DATA"

        fun navigateToUpgradeActivity(context: Context, model: Upgrade) {
            val intent = Intent(context, UpgradeActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable(DATA, model)
            intent.putExtras(bundle)
            // Needed because the caller may pass a non-activity context, such as the application,
            // and starting an activity from one requires a new task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

}
