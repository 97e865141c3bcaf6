/*
 * Shows the upgrade prompt and keeps a single download-progress notification up to date, all from
 * one shared singleton. init must run before sendNotification, because it stores the alert
 * interval and optional UI options and creates the system notification manager and the one builder
 * that every notification reuses. showUpgradeDialog limits ordinary prompts by comparing the
 * current time with the last recorded prompt time, then opens UpgradeActivity. sendNotification
 * changes the shared builder in place, so a content text or intent set by one call stays on later
 * notifications.
 */
package com.pelverix.android.common.upgrade.ui

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.support.v4.app.NotificationCompat

import com.pelverix.android.common.upgrade.AppUpgrader
import com.pelverix.android.common.upgrade.R
import com.pelverix.android.common.upgrade.network.model.Upgrade
import com.pelverix.android.common.upgrade.ui.dialog.UpgradeActivity
import com.pelverix.android.common.upgrade.utils.UpgraderTimeProxy
import com.pelverix.android.common.upgrade.utils.isRunningForeground

internal object UIProxy{
    private const val TAG = "UIProxy"

    /**
     * Starts at 0 while alertInterval starts at -1, so before init the interval check in
     * getCanShowAlertDialog always passes.
     */
    private var lastAlertTime = 0L
    private var alertInterval = -1L

    private fun setLastAlertTime(time:Long){
        lastAlertTime = UpgraderTimeProxy.currentTime
    }

    private fun getCanShowAlertDialog():Boolean{
        // Example: with an interval of 3600000, a last alert at 1000 and a current time of
        // 3601000, the difference is 3600000, which is >= 3600000, so a prompt may show.
        return UpgraderTimeProxy.currentTime - lastAlertTime >= alertInterval
    }

    private lateinit var notificationManagerCompat:NotificationManager
    private lateinit var mBuilder:NotificationCompat.Builder
    private const val DownloadChannelId = "DownloadService"

    internal fun init(alertInterval:Long, uiOptions:AppUpgrader.UIOptions? = null){
        this.alertInterval = alertInterval
        uiOptions?.let { this.uiOptions = it }
        // Both lateinit fields are set here, so calling sendNotification before init throws
        // UninitializedPropertyAccessException.
        notificationManagerCompat = AppUpgrader.application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mBuilder = NotificationCompat.Builder(AppUpgrader.application, DownloadChannelId)
                .setSmallIcon(AppUpgrader.application.applicationInfo.icon)
                .setContentTitle("升级中")
                .setProgress(100, 0, false)
    }

    @SuppressLint("ResourceType")
    internal var uiOptions = AppUpgrader.UIOptions(
        R.color.lib_upgrade_color_theme,
        R.color.lib_upgrade_white,
        R.color.lib_upgrade_color_theme,
        R.color.lib_upgrade_white
    )

    internal fun showUpgradeDialog(upgrade:Upgrade, forceShow:Boolean = false){
        // 强制更新时不考虑设置的间隔
        if (!forceShow && !upgrade.isForce()){
            // An ordinary prompt also needs the app to be in the foreground, while forceShow or a
            // forced upgrade skips both checks.
            if (!getCanShowAlertDialog()) return
            if (!isRunningForeground()) return
        }
        // The time is recorded for forced prompts too, so a forced prompt also delays the next
        // ordinary one.
        setLastAlertTime(UpgraderTimeProxy.currentTime)
        UpgradeActivity.navigateToUpgradeActivity(AppUpgrader.application, upgrade)
    }

    internal fun sendNotification(progress:Int = -1, titleText:String, contentText:String? = null, intent:PendingIntent? = null){
        // A progress of -1 keeps the earlier progress bar, and the title is updated in both
        // branches.
        if (progress != -1){
            mBuilder.setProgress(100, progress, false)?.setContentTitle(titleText)
        } else{
            mBuilder.setContentTitle(titleText)
        }
        contentText?.let { mBuilder.setContentText(it) }
        intent?.let { mBuilder.setContentIntent(it) }
        // 创建通知渠道，Android8.0必须调用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            val notificationChannel =
                NotificationChannel(DownloadChannelId, TAG, NotificationManager.IMPORTANCE_LOW)
            // The channel is created on every call, and Android treats creating a channel that
            // already exists as an update rather than an error.
            notificationManagerCompat.createNotificationChannel(notificationChannel)
        }
        // 显示通知
        notificationManagerCompat.notify(1, mBuilder.build())
    }

    internal fun cancelUpgrade(){
    }
}
