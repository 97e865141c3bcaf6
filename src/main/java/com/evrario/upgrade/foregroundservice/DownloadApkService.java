/*
 * Downloads an update package inside a started Android service and reports progress through
 * broadcasts and UpgradeLogger.showProgress. When done, it records the file and launches
 * installation. Companion.start either starts the service with the upgrade, URL, directory and
 * file name as intent extras, or restarts the download on an instance that is already live.
 * onStartCommand copies those extras into fields, registers a retry receiver and calls
 * startDownload. startDownload clears any old file and runs a DownloadTask after a delay. The
 * task's callbacks and the retry path share the progress field.
 */
package com.evrario.upgrade.foregroundservice;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;

import com.evrario.upgrade.UpgradeManager;
import com.evrario.upgrade.network.download.DownloadTask;
import com.evrario.upgrade.network.model.Upgrade;
import com.evrario.upgrade.record.DownloadRecorder;
import com.evrario.upgrade.ui.UpgradeLogger;
import com.evrario.upgrade.util.AppUtils;

import java.io.File;

@Metadata
public final class DownloadApkService extends Service {
    /**
     * The single Companion holds start, the entry point for callers outside the service.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Set at the end of onStartCommand and cleared in onDestroy; Companion.start reads it to
     * choose between retrying on the live service and starting a new one.
     */
    private static DownloadApkService instance;
    /**
     * These fields stay null until onStartCommand copies them from the intent extras, and
     * startDownload and the accessors depend on that having happened.
     */
    private String url;
    private String filePath;
    private String fileName;
    private Upgrade upgrade;
    /**
     * Highest percent reported so far; it starts at -1 so a first callback of 0 passes the
     * forward-only check in onProgress, and onFailure puts it back to -1.
     */
    private int progress = -1;
    /**
     * Handles DOWNLOAD_RETRY, which the failure status's PendingIntent broadcasts, by starting the
     * download again.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intrinsics.checkParameterIsNotNull(intent, "intent");
            String action = intent.getAction();
            // The hash comparison only filters; the equals call decides the match.
            if (action != null && action.hashCode() == -278478831 && action.equals("DOWNLOAD_RETRY")) {
                startDownload();
            }
        }
    };
    /**
     * Posts the delayed download start; onDestroy sets it to null, after which startDownload posts
     * nothing.
     */
    private Handler handler = new DownloadHandler();

    @Metadata
    public static final class Companion {
        private Companion() {
        }

        /**
         * Each argument is checked and a null one throws before anything else happens.
         */
        public final void start(Context context, Upgrade upgrade, String downloadUrl, String downloadFilePath, String downloadFileName) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(upgrade, "upgrade");
            Intrinsics.checkParameterIsNotNull(downloadUrl, "downloadUrl");
            Intrinsics.checkParameterIsNotNull(downloadFilePath, "downloadFilePath");
            Intrinsics.checkParameterIsNotNull(downloadFileName, "downloadFileName");
            // A running service restarts the download instead of starting a new one.
            if (DownloadApkService.getInstance() != null) {
                // The field is read again and null-checked; either way the method returns without
                // sending an intent.
                DownloadApkService instance = DownloadApkService.getInstance();
                if (instance != null) {
                    DownloadApkService.access$retryDownload(instance);
                    return;
                }
                return;
            }
            // These extra keys must match the ones onStartCommand reads.
            Intent intent = new Intent(context, DownloadApkService.class);
            intent.putExtra("DATA", (Parcelable) upgrade);
            intent.putExtra("DOWNLOAD_URL", downloadUrl);
            intent.putExtra("DOWNLOAD_FILE_NAME", downloadFileName);
            intent.putExtra("DOWNLOAD_FILE_PATH", downloadFilePath);
            context.startService(intent);
        }

        public /* synthetic */ Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Null until a service finishes onStartCommand, and again after onDestroy.
     */
    public static final DownloadApkService getInstance() {
        return DownloadApkService.instance;
    }

    /**
     * Needs the fields from onStartCommand; the url and upgrade accessors throw if they are null.
     */
    private final void startDownload() {
        // mkdirs also creates missing parent directories; its result is not checked.
        File file = new File(this.filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.filePath);
        stringBuilder.append('/');
        stringBuilder.append(this.fileName);
        final File apkFile = new File(stringBuilder.toString());
        // A file left by an earlier attempt at the same path is deleted before the new download.
        if (apkFile.exists()) {
            apkFile.delete();
        }
        // Listeners receive 0 before the task reports anything.
        Intent intent = new Intent();
        intent.setAction("UPDATE_DOWNLOAD_PROGRESS");
        intent.putExtra("DOWNLOAD_PROGRESS", 0);
        sendBroadcast(intent);
        UpgradeLogger upgradeLogger = UpgradeLogger.INSTANCE;
        // The title is app name, 'v', the release version and a status suffix; for example, app
        // "Foo" at version 2.1 gives "Foov2.1" followed by the suffix.
        StringBuilder title = new StringBuilder();
        title.append(AppUtils.getAppName(this));
        title.append('v');
        title.append(this.upgrade.getR_version());
        title.append(" 下载中");
        upgradeLogger.showProgress(0, title.toString(), "0%", null);
        Handler handler = this.handler;
        if (handler != null) {
            // The task is created and executed 400 ms after this call, not immediately.
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    new DownloadTask(access$getUrl$p(DownloadApkService.this), apkFile, new DownloadTask.Callback() {
                        @Override
                        public void onSuccess() {
                            // The upgrade and the downloaded file are stored with DownloadRecorder
                            // before DOWNLOAD_SUCCESS is broadcast.
                            DownloadRecorder.INSTANCE.record(access$getUpgrade$p(DownloadApkService.this), apkFile);
                            Intent successIntent = new Intent();
                            successIntent.setAction("DOWNLOAD_SUCCESS");
                            DownloadApkService.this.sendBroadcast(successIntent);
                            // The same install intent is wrapped for tapping the 100% status and
                            // is also started directly below.
                            PendingIntent activity = PendingIntent.getActivity(DownloadApkService.this, 0,
                                    UpgradeManager.Companion.getInstallIntent(DownloadApkService.this,
                                            access$getUpgrade$p(DownloadApkService.this)), 268435456);
                            UpgradeLogger.INSTANCE.showProgress(100,
                                    AppUtils.getAppName(DownloadApkService.this) + "v"
                                            + access$getUpgrade$p(DownloadApkService.this).getR_version()
                                            + " 下载成功，点击安装", null, activity);
                            DownloadApkService.this.startActivity(UpgradeManager.Companion.getInstallIntent(
                                    DownloadApkService.this, access$getUpgrade$p(DownloadApkService.this)));
                            // Stopping the service leads to onDestroy, which clears instance and
                            // the handler.
                            DownloadApkService.this.stopSelf();
                        }

                        @Override
                        public void onProgress(int percent) {
                            // Only report progress that moved forward.
                            if (percent <= access$getProgress$p(DownloadApkService.this)) {
                                return;
                            }
                            access$setProgress$p(DownloadApkService.this, percent);
                            Intent progressIntent = new Intent();
                            progressIntent.setAction("UPDATE_DOWNLOAD_PROGRESS");
                            progressIntent.putExtra("DOWNLOAD_PROGRESS", percent);
                            DownloadApkService.this.sendBroadcast(progressIntent);
                            UpgradeLogger.INSTANCE.showProgress(percent,
                                    AppUtils.getAppName(DownloadApkService.this) + "v"
                                            + access$getUpgrade$p(DownloadApkService.this).getR_version()
                                            + " 下载中", percent + "%", null);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            Intrinsics.checkParameterIsNotNull(e, "e");
                            // The partial file is removed, and progress goes back to -1 so a retry
                            // reports again from 0.
                            apkFile.delete();
                            Intent failIntent = new Intent();
                            failIntent.setAction("DOWNLOAD_FAIL");
                            DownloadApkService.this.sendBroadcast(failIntent);
                            access$setProgress$p(DownloadApkService.this, -1);
                            Intent retryIntent = new Intent();
                            retryIntent.setAction("DOWNLOAD_RETRY");
                            // Tapping the failure status sends DOWNLOAD_RETRY, which the receiver
                            // registered in onStartCommand turns into a startDownload call.
                            PendingIntent broadcast = PendingIntent.getBroadcast(DownloadApkService.this, 1,
                                    retryIntent, 268435456);
                            UpgradeLogger.showProgress$default(UpgradeLogger.INSTANCE, 0,
                                    AppUtils.getAppName(DownloadApkService.this) + "v"
                                            + access$getUpgrade$p(DownloadApkService.this).getR_version()
                                            + " 下载失败，点击重试", null, broadcast, 1, null);
                        }
                    }).execute(new Void[0]);
                }
            }, 400L);
        }
    }

    /**
     * The url and upgrade accessors throw an uninitialized-property exception when the field is
     * null, so callbacks fail at once if onStartCommand never set them.
     */
    public static final /* synthetic */ String access$getUrl$p(DownloadApkService $this) {
        String str = $this.url;
        if (str == null) {
            Intrinsics.throwUninitializedPropertyAccessException("url");
        }
        return str;
    }

    /**
     * Lets the download callbacks read and write progress.
     */
    public static final /* synthetic */ void access$setProgress$p(DownloadApkService $this, int progress) {
        $this.progress = progress;
    }

    public static final /* synthetic */ int access$getProgress$p(DownloadApkService $this) {
        return $this.progress;
    }

    public static final /* synthetic */ Upgrade access$getUpgrade$p(DownloadApkService $this) {
        Upgrade upgrade = $this.upgrade;
        if (upgrade == null) {
            Intrinsics.throwUninitializedPropertyAccessException("upgrade");
        }
        return upgrade;
    }

    /**
     * Companion.start calls this when a service is already running, and it restarts with the
     * stored URL and path, not the arguments passed to start.
     */
    public static final /* synthetic */ void access$retryDownload(DownloadApkService $this) {
        $this.startDownload();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing handler stops later download posts, and clearing instance makes the next
        // Companion.start launch a fresh service.
        this.handler = null;
        instance = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart with no intent leaves the fields unset and starts no download.
        if (intent == null) {
            return 1;
        }
        Parcelable parcelableExtra = intent.getParcelableExtra("DATA");
        // A missing DATA extra throws here.
        Intrinsics.checkExpressionValueIsNotNull(parcelableExtra, "intent.getParcelableExtra(DATA)");
        this.upgrade = (Upgrade) parcelableExtra;
        String stringExtra = intent.getStringExtra("DOWNLOAD_URL");
        Intrinsics.checkExpressionValueIsNotNull(stringExtra, "intent.getStringExtra(DOWNLOAD_URL)");
        this.url = stringExtra;
        CharSequence charSequence = this.url;
        if (charSequence == null) {
            Intrinsics.throwUninitializedPropertyAccessException("url");
        }
        // An empty URL returns without registering the receiver or downloading, and instance stays
        // unset.
        if (charSequence == null || charSequence.length() == 0) {
            return 1;
        }
        stringExtra = intent.getStringExtra("DOWNLOAD_FILE_PATH");
        Intrinsics.checkExpressionValueIsNotNull(stringExtra, "intent.getStringExtra(DOWNLOAD_FILE_PATH)");
        this.filePath = stringExtra;
        stringExtra = intent.getStringExtra("DOWNLOAD_FILE_NAME");
        Intrinsics.checkExpressionValueIsNotNull(stringExtra, "intent.getStringExtra(DOWNLOAD_FILE_NAME)");
        this.fileName = stringExtra;
        // The receiver is registered on every start command that passes the URL check.
        BroadcastReceiver broadcastReceiver = this.receiver;
        IntentFilter filter = new IntentFilter();
        filter.addAction("DOWNLOAD_RETRY");
        registerReceiver(broadcastReceiver, filter);
        startDownload();
        // instance is set only after startDownload, so Companion.start sees null until the first
        // download has been set up.
        instance = this;
        return 1;
    }
}
