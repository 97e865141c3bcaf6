package com.pelverix.android.common.shadow;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Foreground service that schedules its own restart and keeps a partial wake lock; subclasses
 * provide the notification contents.
 */
public abstract class CoreService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Disposable mDisposable;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Setup runs only once per live subscription, so repeated start commands do not stack
        // timers or wake locks.
        if (mDisposable == null || mDisposable.isDisposed()) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setContentTitle(getContentTitle())
                    .setContentText(getContentText())
                    .setSmallIcon(getSmallIcon());
            if (getPendingIntent() != null)
                builder.setContentIntent(getPendingIntent());
            // Must run after the builder has its small icon; a notification without one is
            // rejected.
            startForeground(getNotificationId(), builder.build());
            // 3 minutes in milliseconds: 180000.
            int Shc_CYCLE = 1000 * 60 * 3; // 拉活后再次拉活的间隔，这里设定3分钟
            if (Build.VERSION.SDK_INT >= 21) {
                JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
                // Job id 1 is fixed, so scheduling again replaces the earlier job instead of
                // adding another.
                JobInfo.Builder jobBuilder = new JobInfo.Builder(1, new ComponentName(ShadowKnife.mApp, JobSchedulerService.class));
                // 小于24设置周期单位时长
                jobBuilder.setPeriodic(Shc_CYCLE * 2);
                // 大于等于24 设置再次唤醒延期最小时间
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From API 24 on, this overrides the line above with the platform minimum
                    // period and flex.
                    jobBuilder.setPeriodic(JobInfo.getMinPeriodMillis(), JobInfo.getMinFlexMillis());
                }
                // A persisted job requires the RECEIVE_BOOT_COMPLETED permission; without it
                // schedule throws.
                jobBuilder.setPersisted(true);
                jobScheduler.schedule(jobBuilder.build());
            } else {
                AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                Intent i = new Intent(ShadowKnife.mApp, ShadowKnife.mServiceClass);
                // FLAG_UPDATE_CURRENT with a fixed request code reuses the same PendingIntent, so
                // the repeating alarm is replaced rather than duplicated.
                PendingIntent pendingIntent = PendingIntent.getService(ShadowKnife.mApp, 1, i, PendingIntent.FLAG_UPDATE_CURRENT);
                am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + Shc_CYCLE, Shc_CYCLE, pendingIntent);
            }
            // Every 60 seconds, on the main thread, asks the configured service to start; ticks
            // that arrive while busy are dropped.
            mDisposable = Flowable.interval(60, TimeUnit.SECONDS).onBackpressureDrop().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            System.out.println("CoreServiceStart:WatchDogService-flowable");
                            ShadowKnife.startServiceSafely(ShadowKnife.mServiceClass);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });
            // Turns the target service component back on if it was disabled; DONT_KILL_APP keeps
            // the running process alive.
            getPackageManager().setComponentEnabledSetting(
                    new ComponentName(getPackageName(), ShadowKnife.mServiceClass.getName()),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            // Acquired without a timeout; it is released only in onTaskRemoved.
            if (wakelock == null) {
                if (pm == null)
                    pm = ((PowerManager) getSystemService(POWER_SERVICE));
                wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "yumc::AliveServiceWakeLock");
                wakelock.acquire();
            }
        }
        // Asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    private PowerManager.WakeLock wakelock;
    private PowerManager pm;

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        System.out.println("CoreService onTaskRemoved");
        Toast.makeText(ShadowKnife.mApp, "CoreService onTaskRemoved", Toast.LENGTH_SHORT).show();
        if (wakelock != null) {
            wakelock.release();
            wakelock = null;
        }
        pm = null;
        // The job and alarm scheduled earlier are not cancelled here and keep firing.
        if (mDisposable != null) mDisposable.dispose();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * 返回通知栏的标题
     */
    public abstract String getContentTitle();

    /**
     * 返回通知栏的内容
     */
    public abstract String getContentText();

    /**
     * 返回通知栏小图标
     */
    public abstract int getSmallIcon();

    /**
     * 返回通知的点击事件的PendingIntent
     */
    public PendingIntent getPendingIntent() {
        return null;
    }

    /**
     * Fixed notification id; it must be non-zero for startForeground.
     */
    public int getNotificationId() {
        return 110;
    }
}
