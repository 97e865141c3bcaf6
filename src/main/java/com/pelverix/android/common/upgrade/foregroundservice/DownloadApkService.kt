package com.pelverix.android.common.upgrade.foregroundservice

import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import com.pelverix.android.common.upgrade.AppUpgrader
import com.pelverix.android.common.upgrade.file.ApkFileProxy
import com.pelverix.android.common.upgrade.network.download.DownloadAsyncTask
import com.pelverix.android.common.upgrade.network.model.Upgrade
import com.pelverix.android.common.upgrade.ui.UIProxy
import com.pelverix.android.common.upgrade.utils.getProjectName
import java.io.File

/**
 * Downloads an upgrade package, reporting progress, failure and success as broadcasts (the upgrade
 * dialog listens for them) and in a notification; a failure can be retried from the notification.
 */
class DownloadApkService : Service() {
    private lateinit var url: String
    private lateinit var filePath: String
    private lateinit var fileName: String
    private lateinit var upgrade: Upgrade
    /**
     * Starts at -1 so that the first progress report, even 0, is newer and gets sent.
     */
    private var progress = -1
    private var downloading = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == ACTION_RETRY) startDownload()
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Every extra is required; an intent missing one is ignored. START_NOT_STICKY means the
        // system does not restart the service after killing it.
        if (intent == null) return START_NOT_STICKY
        upgrade = intent.getParcelableExtra(EXTRA_DATA) ?: return START_NOT_STICKY
        url = intent.getStringExtra(EXTRA_URL) ?: return START_NOT_STICKY
        filePath = intent.getStringExtra(EXTRA_FILE_PATH) ?: return START_NOT_STICKY
        fileName = intent.getStringExtra(EXTRA_FILE_NAME) ?: return START_NOT_STICKY
        // The service object lives across start commands, so the retry receiver is registered only
        // on the first one. onDestroy unregisters it.
        if (instance == null) {
            registerReceiver(receiver, IntentFilter(ACTION_RETRY))
            instance = this
        }
        startDownload()
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        if (instance === this) {
            unregisterReceiver(receiver)
            instance = null
        }
    }

    private fun title(state: String) = "${getProjectName()}v${upgrade.r_version} $state"

    private fun startDownload() {
        // A start or retry during a running download does nothing.
        if (downloading) return
        downloading = true
        File(filePath).mkdirs()
        val apkFile = File(filePath, fileName)
        // A leftover file from an earlier attempt is removed before downloading into the same
        // path.
        if (apkFile.exists()) apkFile.delete()
        progress = -1
        sendBroadcast(Intent(ACTION_PROGRESS).putExtra(EXTRA_PROGRESS, 0))
        UIProxy.sendNotification(0, title("下载中"), "0%")
        DownloadAsyncTask(url, apkFile, object : DownloadAsyncTask.DownloadListener {
            override fun onSuccess() {
                downloading = false
                // The length is recorded before the success broadcast so that
                // ApkFileProxy.getApkFile already accepts the file when listeners react.
                ApkFileProxy.recordDownloaded(upgrade, apkFile)
                sendBroadcast(Intent(ACTION_SUCCESS))
                val install = AppUpgrader.getInstallIntent(this@DownloadApkService, upgrade)
                // FLAG_IMMUTABLE or FLAG_MUTABLE is required when targeting Android 12 or later.
                UIProxy.sendNotification(100, title("下载成功，点击安装"), null,
                    PendingIntent.getActivity(this@DownloadApkService, 0, install, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
                startActivity(install)
                // Stopping unregisters the retry receiver in onDestroy. After success, a retry
                // broadcast no longer reaches this service.
                stopSelf()
            }

            override fun onFailure(e: Exception) {
                // The service keeps running after a failure, so the retry receiver stays
                // registered for the notification's pending broadcast.
                downloading = false
                apkFile.delete()
                progress = -1
                sendBroadcast(Intent(ACTION_FAIL))
                UIProxy.sendNotification(0, title("下载失败，点击重试"), null,
                    PendingIntent.getBroadcast(this@DownloadApkService, 1, Intent(ACTION_RETRY), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            }

            override fun onProgressUpdate(progress: Int) {
                // Drops reports that are not higher than the last one sent: 5, 5, 4, 6 sends only
                // 5 and 6.
                if (progress <= this@DownloadApkService.progress) return
                this@DownloadApkService.progress = progress
                sendBroadcast(Intent(ACTION_PROGRESS).putExtra(EXTRA_PROGRESS, progress))
                UIProxy.sendNotification(progress, title("下载中"), "$progress%")
            }
        }).execute()
    }

    companion object {
        private const val EXTRA_DATA = "DATA"
        private const val EXTRA_URL = "DOWNLOAD_URL"
        private const val EXTRA_FILE_PATH = "DOWNLOAD_FILE_PATH"
        private const val EXTRA_FILE_NAME = "DOWNLOAD_FILE_NAME"
        private const val EXTRA_PROGRESS = "DOWNLOAD_PROGRESS"
        private const val ACTION_PROGRESS = "UPDATE_DOWNLOAD_PROGRESS"
        private const val ACTION_SUCCESS = "DOWNLOAD_SUCCESS"
        private const val ACTION_FAIL = "DOWNLOAD_FAIL"
        private const val ACTION_RETRY = "DOWNLOAD_RETRY"

        private var instance: DownloadApkService? = null

        /**
         * Starts the download, or restarts it in the running service.
         */
        fun doDownload(context: Context, upgrade: Upgrade, url: String, directory: String, apkName: String) {
            val intent = Intent(context, DownloadApkService::class.java)
                .putExtra(EXTRA_DATA, upgrade)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_FILE_PATH, directory)
                .putExtra(EXTRA_FILE_NAME, apkName)
            // If the service is running, this reaches its onStartCommand, which replaces the
            // extras and calls startDownload.
            context.startService(intent)
        }
    }
}
